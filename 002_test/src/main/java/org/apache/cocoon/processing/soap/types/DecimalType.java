/*
 * A simple handler: writing and reading both use SoapType's default methods, which pass mJavaType
 * to Serializer, so each constructor only sets it to java.math.BigDecimal.class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:decimal (keeping the scale), through the built-in helper for java.math.BigDecimal.
 */
public class DecimalType extends SoapType {
	public DecimalType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave mJavaType null.
		mJavaType = java.math.BigDecimal.class;
	}

	public DecimalType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = java.math.BigDecimal.class;
	}
}
