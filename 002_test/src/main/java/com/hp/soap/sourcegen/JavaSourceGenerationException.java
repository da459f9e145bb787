package com.hp.soap.sourcegen;

/**
 * The WSDL describes something the proxy generator cannot write Java source for.
 */
public class JavaSourceGenerationException extends Exception
{
	public JavaSourceGenerationException(String message)
	{
		super(message);
	}
}
