package com.hp.soap.handlerAPI;

/**
 * Thrown when a value cannot be turned into XML or back.
 */
public class SerializationException extends Exception
{
	public SerializationException(String message)
	{
		super(message);
	}

	public SerializationException(Throwable cause)
	{
		super(cause);
	}
}
