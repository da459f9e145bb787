package com.hp.soap.serialization;

/**
 * xsd:boolean: "true" or "1" reads as true, anything else as false.
 */
public class booleanType extends SoapType {
	public booleanType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}

	protected Object fromXML(String text) {
		text = text.trim();
		return Boolean.valueOf(text.equals("1") || text.equalsIgnoreCase("true"));
	}
}
