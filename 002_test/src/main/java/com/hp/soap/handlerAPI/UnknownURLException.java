package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * Thrown by a handler for a URL it does not serve: the server answers as for an unmapped path.
 */
public class UnknownURLException extends HandlerException
{
	public UnknownURLException()
	{
		super("Unknown URL");
	}
}
