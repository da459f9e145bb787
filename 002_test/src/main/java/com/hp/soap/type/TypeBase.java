package com.hp.soap.type;

/**
 * A type read from a WSDL, named as Java source writes it ("int", "java.lang.String", "Pt[]").
 */
public abstract class TypeBase
{
	public abstract String getName();

	public boolean equals(Object obj)
	{
		return obj instanceof TypeBase && getName().equals(((TypeBase) obj).getName());
	}

	public int hashCode()
	{
		return getName().hashCode();
	}

	public String toString()
	{
		return getName();
	}
}
