package com.hp.soap.serialization;

/**
 * xsd:short, read and written through the wrapper's String constructor and toString.
 */
public class shortType extends SoapType {
	public shortType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}
}
