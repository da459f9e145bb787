package com.hp.soap.handlerAPI;

/**
 * Thrown for a Java or XML type that has no serializer.
 */
public class TypeUnsupportedException extends SerializationException
{
	public TypeUnsupportedException(String message)
	{
		super(message);
	}
}
