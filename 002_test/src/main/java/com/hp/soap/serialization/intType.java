package com.hp.soap.serialization;

/**
 * xsd:int, read and written through the wrapper's String constructor and toString.
 */
public class intType extends SoapType {
	public intType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}
}
