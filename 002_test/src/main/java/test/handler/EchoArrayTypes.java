/*
 * Offers one echo method for each array element type, and each returns its argument unchanged; the
 * method names match those that EchoArrayClient passes as args[0].
 */
package test.handler;

import java.util.Date;

public class EchoArrayTypes
{
	public String [] EchoString(String [] array)
	{
		return array;
	}

	public int[] EchoInt(int[] array)
	{
		return array;
	}

	public byte[] EchoSbyte(byte[] array)
	{
		return array;
	}

	public short[] EchoShort(short[] array)
	{
		return array;
	}

	public long[] EchoLong(long array[])
	{
		return array;
	}

	public boolean[] EchoBool(boolean[] array)
	{
		return array;
	}

	public float[] EchoFloat(float[] array)
	{
		return array;
	}

	public double[] EchoDouble(double[] array)
	{
		return array;
	}

	public Date[] EchoDate(Date[] array)
	{
		return array;
	}
}
