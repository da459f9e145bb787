package com.hp.soap.handlerAPI;

/**
 * A multipart/related request that can't be read, or a reference to a part it does not hold.
 * The request is at fault, so this is a ClientFault.
 */
public class MalformedMIMEFault extends ClientFault
{
	public MalformedMIMEFault(String detail)
	{
		super(detail);
	}
}
