package com.hp.soap;

/**
 * Base of every fault a handler throws.
 */
public class HandlerException extends Exception
{
	public HandlerException(String message)
	{
		super(message);
	}
}
