package com.hp.soap.sourcegen;

import com.hp.soap.serialization.Serializer;

/**
 * The Serializer lookup the WSDL parser uses: the Java class of a schema type's local name
 * ("int" gives int.class), null for a name that is no simple type.
 */
class SerializerPortingLayer
{
	static Class getPrimitiveClass(String xsdLocalName)
	{
		return Serializer.getPrimitiveClass(xsdLocalName);
	}
}
