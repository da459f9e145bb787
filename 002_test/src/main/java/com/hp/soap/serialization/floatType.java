package com.hp.soap.serialization;

/**
 * xsd:float, read and written through the wrapper's String constructor and toString.
 */
public class floatType extends SoapType {
	public floatType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}
}
