/*
 * Offers one echo method for each scalar type, String and Date included, and each returns its
 * argument; the method names match those that EchoClient passes as args[0].
 */
package test.handler;

import java.util.Date;

public class EchoService 
{
	/**
	 * Effect: Returns the argument unchanged.
	 */
	public String EchoString(String arg)
	{
		return arg;
	}

	public int EchoInt(int arg)
	{
		return arg;
	}

	public byte EchoSbyte(byte arg)
	{
		return arg;
	}

	public short EchoShort(short arg)
	{
		return arg;
	}

	public long EchoLong(long arg)
	{
		return arg;
	}

	public boolean EchoBool(boolean arg)
	{
		return arg;
	}

	public float EchoFloat(float arg)
	{
		return arg;
	}

	public double EchoDouble(double arg)
	{
		return arg;
	}

	public Date EchoDate(Date arg)
	{
		return arg;
	}
}
