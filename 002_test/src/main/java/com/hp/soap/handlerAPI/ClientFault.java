package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * A fault caused by the request: the server answers with a SOAP:Client Fault whose detail is the
 * message.
 */
public class ClientFault extends HandlerException
{
	public ClientFault(String detail)
	{
		super(detail);
	}

	/**
	 * The detail is the cause's message, or the cause itself when it has none.
	 */
	public ClientFault(Throwable cause)
	{
		super((cause.getMessage() == null) ? cause.toString() : cause.getMessage());
	}
}
