package com.hp.soap.type;

/**
 * A schema simple type held as its Java class: a primitive, String, Date, BigDecimal or byte[].
 */
public class PrimitiveType extends TypeBase
{
	private Class mClass;

	public PrimitiveType(Class typeClass)
	{
		mClass = typeClass;
	}

	public Class getTypeClass()
	{
		return mClass;
	}

	public String getName()
	{
		// byte[] is named "[B" by Class.getName
		return mClass.isArray() ? mClass.getComponentType().getName() + "[]" : mClass.getName();
	}
}
