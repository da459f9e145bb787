package com.hp.soap.sourcegen;

/**
 * The WSDL cannot be read or parsed.
 */
public class WSDLParseException extends Exception
{
	public WSDLParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
