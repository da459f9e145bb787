package com.hp.soap.type;

import com.hp.soap.util.SoapConstants;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A struct read from a WSDL complexType: named fields, written out as a Java class with public
 * fields and a no-argument constructor.
 */
public class StructType extends TypeBase
{
	private String mName;
	private Vector mFieldNames = new Vector();
	private Vector mFieldTypes = new Vector();

	public StructType(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public void addField(String name, TypeBase type)
	{
		mFieldNames.addElement(name);
		mFieldTypes.addElement(type);
	}

	/**
	 * Puts every struct this one uses, through fields and arrays, keyed by name; a struct already
	 * in the table is not entered again, so cycles end.
	 */
	public void putStructDescendants(Hashtable structs)
	{
		for (int i = 0; i < mFieldTypes.size(); i++)
		{
			TypeBase type = (TypeBase) mFieldTypes.elementAt(i);
			if (type instanceof ArrayType)
				type = ((ArrayType) type).getFinalComponent();
			if (type instanceof StructType && !structs.containsKey(type.getName()))
			{
				structs.put(type.getName(), type);
				((StructType) type).putStructDescendants(structs);
			}
		}
	}

	public String getJavaSource(String packageName)
	{
		StringBuffer sb = new StringBuffer(1024);
		if (packageName != null && packageName.length() > 0)
			sb.append("package ").append(packageName).append(";").append(SoapConstants.NL).append(SoapConstants.NL);
		sb.append("public class ").append(mName).append(SoapConstants.NL).append("{").append(SoapConstants.NL);
		for (int i = 0; i < mFieldNames.size(); i++)
		{
			sb.append("    public ").append(((TypeBase) mFieldTypes.elementAt(i)).getName()).append(' ')
			  .append(mFieldNames.elementAt(i)).append(";").append(SoapConstants.NL);
		}
		sb.append(SoapConstants.NL).append("    public ").append(mName).append("()").append(SoapConstants.NL)
		  .append("    {").append(SoapConstants.NL).append("    }").append(SoapConstants.NL);
		sb.append("} // ").append(mName).append(SoapConstants.NL);
		return sb.toString();
	}
}
