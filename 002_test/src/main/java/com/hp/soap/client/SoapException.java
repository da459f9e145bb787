package com.hp.soap.client;

/**
 * Thrown when a SOAP exchange fails: a bad HTTP status, a Fault in the reply, or a reply that is
 * no SOAP message.
 */
public class SoapException extends Exception
{
	public SoapException(String message)
	{
		super(message);
	}
}
