package com.hp.soap.sourcegen;

/**
 * The Java source of a type's default value, for the return of a generated skeleton method.
 */
class DefaultValueTable
{
	static String getDefaultValue(Class type)
	{
		if (type == Boolean.TYPE)
			return "false";
		if (type == Integer.TYPE)
			return "0";
		if (type == Byte.TYPE)
			return "(byte)0";
		if (type == Short.TYPE)
			return "(short)0";
		if (type == Long.TYPE)
			return "0L";
		if (type == Float.TYPE)
			return "0.0f";
		if (type == Double.TYPE)
			return "0.0";
		return "null";
	}
}
