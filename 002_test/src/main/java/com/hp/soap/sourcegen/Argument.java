/*
 * Holds one parameter's type, name, optional name prefix and optional XSD type name for source
 * generation, and builds parallel arrays of unprefixed arguments.
 */
package com.hp.soap.sourcegen;

import com.hp.soap.type.TypeBase;

class Argument  {

	Argument(TypeBase type, String name)  {
		mType = type;
		mName = name;
	}
	public Argument(TypeBase type,String ns,String name) {
		mType = type;
		mPrefix = ns;
		mName = name;
	}
    public Argument(TypeBase type,String ns,String name,String xsdtype) {
		mType = type;
		mPrefix = ns;
		mName = name;
        m_xsdType = xsdtype;
	}
    public String getXSDType() {
        return m_xsdType;
    }
	/**
	 * names and types are parallel arrays; types must be at least as long as names or indexing
	 * throws.
	 */
	static Argument[] createArgumentArray(String[] names,TypeBase[] types)  {
		Argument returnValues[] = new Argument[names.length];
		for ( int i=0; i<names.length; i++ ) {
			returnValues[i] = new Argument(types[i],names[i]);		
		}		
		return returnValues;		
	}
	/**
	 * Equality compares only type and name; the prefix and XSD type are ignored.
	 */
	public boolean equals( Object obj ) {
		if ( obj instanceof Argument ) {
			Argument arg = (Argument)obj;
			return mType.equals(arg.mType) && mName.equals(arg.mName);
		} else {
			return false;
		}
	}	
	public String getName()  {
		// The prefix is joined with no separator, so prefix "ns" and name "x" give "nsx"; it
		// defaults to "", which leaves the bare name.
		return mPrefix+mName;
	}
	public TypeBase getType()  {
		return mType;
	}
	public String toString()  {
		return "[Argument "+mName+" "+mType+"]";
	}

	private String m_xsdType=null;
	private TypeBase mType;
	private String mName;
	private String mPrefix 	= "";
}
