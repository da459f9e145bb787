package com.hp.soap;

/**
 * Base of every fault a handler throws.
 */
public class HandlerException extends Exception
{
	public HandlerException()
	{
	}

	public HandlerException(String message)
	{
		super(message);
	}

	public HandlerException(Throwable cause)
	{
		super(cause);
	}
}
