/*
 * Stores arrays in static fields so a caller can set one and read it back, either as a typed array
 * or as a string of its elements separated by spaces. Most setters, whatever their element type,
 * write the shared mArray. setIntArrayUnique and setTwoArrays write mIntArray and mShortArray
 * instead. All state is static, so every caller shares it and the last setter called wins.
 */
package test.handler;

import java.lang.reflect.Array;
import java.util.Date;

public class ArrayType
{
	public static Object mArray;
	public static int[] mIntArray;
	public static String[] mStringArray;
	public static short[] mShortArray;
	
	public static String getArrayAsString()
	{
		StringBuffer out = new StringBuffer(256);
		// Array.getLength and Array.get work on any array type, primitive ones included, and box
		// each element; mArray must be set first, or the call throws.
		int length = Array.getLength(mArray);
		for (int i = 0; i < length; i++)
		{
			// Each element gets a leading space, so {1, 2} gives " 1 2" and an empty array gives
			// "".
			out.append(' ').append(Array.get(mArray, i));
		}
		return out.toString();
	}
	
	public static int[] getIntArray()
	{
		return mIntArray;
	}
	
	public static String[] getStringArray()
	{
		return mStringArray;
	}

	public static short[] getShortArray()
	{
		return mShortArray;
	}
	
	public static void setArray(byte[] bytes){mArray = bytes;}
	public static void setArray(double[] doubles){mArray = doubles;}
	public static void setArray(float[] floats){mArray = floats;}
	public static void setArray(int[] ints){mArray = ints;}
	public static void setArray(long[] longs){mArray = longs;}
	public static void setArray(String[] strings){mArray = strings;}
	public static void setArray(short[] shorts){mArray = shorts;}
	public static void setArray(boolean[] booleans){mArray = booleans;}
	
	public static void setBooleanArray(boolean[] array){mArray = array;}
	public static void setByteArray(byte[] array){mArray = array;}
	public static void setDateArray(Date[] array){mArray = array;}
	public static void setDoubleArray(double[] array){mArray = array;}
	public static void setFloatArray(float[] array){mArray = array;}
	public static void setIntArray(int[] array){mArray = array;}
	public static void setIntArrayUnique(int[] array){mIntArray = array;}
	public static void setLongArray(long[] array){mArray = array;}
	public static void setShortArray(short[] array){mArray = array;}
	public static void setStringArray(String[] array){mArray = array;}
	
	public static void setTwoArrays(int[] array1, short[] array2)
	{
		mIntArray = array1;
		mShortArray = array2;
	}
	
	/**
	 * Adds in int arithmetic, so a total past Integer.MAX_VALUE wraps around; an empty array gives
	 * 0.
	 */
	public static int sumOfInts(int[] array)
	{
		int sum = 0;
		for (int i = 0; i < array.length; i++)
		{
			sum += array[i];
		}
		return sum;
	}
}
