package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * A fault of the handler itself: the server answers with a SOAP:Server Fault whose detail is the
 * message.
 */
public class ServerFault extends HandlerException
{
	public ServerFault(String detail)
	{
		super(detail);
	}
}
