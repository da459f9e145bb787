package test.handler;

import java.util.Date;

/**
 * All fields and methods are static, so values persist across calls and callers until resetFields
 * runs.
 */
public class PrimitiveType 
{
	static public int intField1=0;
	static public int intField2=0;
	
	static public byte byteField1=0;
	static public byte byteField2=0;

	static public float floatField1=0;
	static public float floatField2=0;
	
	static public double doubleField1=0;
	static public double doubleField2=0;

	static public long longField1=0;
	static public long longField2=0;
	
	static public short shortField1=0;
	static public short shortField2=0;
	/**
	 * resetFields sets both string fields to this value rather than to null.
	 */
	static public String DEFAULT_STRING="default string for testing.";

	/**
	 * Null until a setter or resetFields runs.
	 */
	static public String stringField1;
	static public String stringField2;
	
	static public boolean booleanField1=false;
	static public boolean booleanField2=false;

	/**
	 * Purpose: The intent of this test method is to generate an exception. 
	 */
	public static int throwException() throws Exception
	{
		throw new Exception("throwing exception from PrimitiveType.throwException()");
	}

	/**
	 * Purpose: Simple test method to make sure we handle method overloading correctly. 
	 */
	public static void callTwoArgs(short a,short b)
	{
		shortField1=a;
		shortField2=b;
	}
	
	/**
	 * Purpose: Simple test method to make sure we handle method overloading correctly. 
	 */
	public static void callTwoArgs(boolean a,boolean b)
	{
		booleanField1=a;
		booleanField2=b;
	}

	/**
	 * Purpose: Simple tests method to make sure we handle method overloading correctly.
	 */
	public static void callTwoArgs(int a, int b)
	{
		intField1=a;
		intField2=b;
	}

	/**
	 * Purpose: Simple tests method to make sure we handle method overloading correctly.
	 */
	public static void callTwoArgs(byte a, byte b)
	{
		byteField1=a;
		byteField2=b;
	}

	/**
	 * Purpose: Simple tests method to make sure we handle methods with many arguments correctly.
	 */
	public static void callEightArgs(String a,boolean b,int c, short d, byte e,long f,float g,double h)
	{
		stringField1=a;
		booleanField1=b;
		intField1=c;
		shortField1=d;
		byteField1=e;
		longField1=f;
		floatField1=g;
		doubleField1=h;
	}

	/**
	 * Purpose: Simple tests method to make sure we handle methods with no arguments correctly.
	 */
	public static void setDefaultStringField1WithNoArg()
	{
		stringField1=DEFAULT_STRING;
	}

	/**
	 * Each setField overload writes the matching Field1 member, chosen by the argument's static
	 * type. For example, setField((short) 3) sets shortField1.
	 */
	public static void setField(int p_field)
	{
		intField1=p_field;
	}
	
	public static void setField(byte p_field)
	{
		byteField1=p_field;
	}
	
	public static void setField(float p_field)
	{
		floatField1=p_field;
	}
	
	public static void setField(double p_field)
	{
		doubleField1=p_field;
	}
	
	public static void setField(long p_field)
	{
		longField1=p_field;
	}
	
	public static void setField(short p_field)
	{
		shortField1=p_field;
	}
	
	public static void setField(String p_field)
	{
		stringField1=p_field;
	}
	
	public static void setField(boolean p_field)
	{
		booleanField1=p_field;
	}
	
	public static String getStringField1()
	{
		return stringField1;
	}
	
	public static int getIntField1()
	{
		return intField1;
	}
	
	public static byte getByteField1()
	{
		return byteField1;
	}
	
	public static float getFloatField1()
	{
		return floatField1;
	}
	
	public static double getDoubleField1()
	{
		return doubleField1;
	}
	
	public static long getLongField1()
	{
		return longField1;
	}
	
	public static short getShortField1()
	{
		return shortField1;
	}
	
	public static boolean getBooleanField1()
	{
		return booleanField1;
	}
	
	/**
	 * Restores the initial values, except that both strings become DEFAULT_STRING instead of null.
	 */
	public static void resetFields()
	{
		intField1 = 0;
		intField2 = 0;
		byteField1 = 0;
		byteField2 = 0;
		floatField1 = 0;
		floatField2 = 0;
		doubleField1 = 0;
		doubleField2 = 0;
		longField1 = 0;
		longField2 = 0;
		shortField1 = 0;
		shortField2 = 0;
		stringField1 = DEFAULT_STRING;
		stringField2 = DEFAULT_STRING;
		booleanField1 = false;
		booleanField2 = false;
	}	
	
	public static void setFieldInt(int field1)
	{
		intField1=field1;
	}
	
	public static void setFieldByte(byte field1)
	{
		byteField1=field1;
	}
	
	public static void setFieldFloat(float p_field)
	{
		floatField1 = p_field;
	}
	
	public static void setFieldDouble(double p_field)
	{
		doubleField1=p_field;
	}
	
	public static void setFieldLong(long p_field)
	{
		longField1=p_field;
	}
	
	public static void setFieldShort(short field1)
	{
		shortField1 = field1;
	}
	
	public static void setFieldString(String field1) 
	{
		stringField1 = field1;
	}
	
	public static void setFieldBoolean(boolean field1)
	{
		booleanField1=field1;
	}

	public static Date processDate(Date date)
	{
		return date;
	}
}
