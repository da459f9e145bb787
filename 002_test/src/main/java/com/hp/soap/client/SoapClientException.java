package com.hp.soap.client;

/**
 * Thrown when the client is given arguments it cannot build a request from.
 */
public class SoapClientException extends Exception
{
	public SoapClientException(String message)
	{
		super(message);
	}
}
