package com.hp.soap.serialization;

/**
 * xsd:byte, read and written through the wrapper's String constructor and toString.
 */
public class byteType extends SoapType {
	public byteType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}
}
