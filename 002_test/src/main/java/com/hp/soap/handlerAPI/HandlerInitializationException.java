package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * Thrown by a handler's init: the request it was made for gets a SOAP:Server Fault.
 */
public class HandlerInitializationException extends HandlerException
{
	public HandlerInitializationException(String detail)
	{
		super(detail);
	}
}
