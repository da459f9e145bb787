package com.hp.soap.description;

import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.serialization.Serializer;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The array and struct types of the methods a WSDL describes, by the names the WSDL gives them.
 */
class TypeTable
{
	private Hashtable mTypes = new Hashtable(); // name -> Class
	private Vector mNames = new Vector();       // names in registration order

	void register(Method m) throws TypeUnsupportedException
	{
		Serializer.validateMethodIsSerializable(m);
		register(m.getReturnType());
		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++)
			register(params[i]);
	}

	private void register(Class c) throws TypeUnsupportedException
	{
		if (c == Void.TYPE || Serializer.isPrimitive(c))
			return;
		String name = getName(c);
		if (!mTypes.containsKey(name))
		{
			mTypes.put(name, c);
			mNames.addElement(name);
		}
		if (c.isArray())
			register(c.getComponentType());
	}

	Enumeration names()
	{
		return mNames.elements();
	}

	Class getType(String name)
	{
		return (Class) mTypes.get(name);
	}

	/**
	 * "ArrayOf" + the component's name for arrays (ArrayOfString, ArrayOfArrayOfint), the class
	 * name without its package otherwise.
	 */
	String getName(Class c)
	{
		if (c.isArray())
			return "ArrayOf" + getName(c.getComponentType());
		String name = c.getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
