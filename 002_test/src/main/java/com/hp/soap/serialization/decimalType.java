package com.hp.soap.serialization;

import java.math.BigDecimal;

/**
 * xsd:decimal: written without exponent, so the scale comes back as it was sent.
 */
public class decimalType extends SoapType {
	public decimalType(String xsiType, Class type, Class wrapper) {
		super(xsiType, type, wrapper);
	}

	protected String toXML(Object value) {
		return ((BigDecimal)value).toPlainString();
	}
}
