package com.hp.soap.serialization;

/**
 * xsd:double, read and written through the wrapper's String constructor and toString.
 */
public class doubleType extends SoapType {
	public doubleType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}
}
