package com.hp.soap.serialization;

/**
 * xsd:long, read and written through the wrapper's String constructor and toString.
 */
public class longType extends SoapType {
	public longType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}
}
