package com.hp.soap.serialization;

/**
 * xsd:string: the text is kept as it is, whitespace included.
 */
public class StringType extends SoapType {
	public StringType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}

	protected Object fromXML(String text) {
		return text;
	}
}
