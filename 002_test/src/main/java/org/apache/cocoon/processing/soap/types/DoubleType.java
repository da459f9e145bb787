/*
 * A simple handler: SoapType's default methods pass mJavaType to Serializer both ways, so the
 * constructors only set it to Double.class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:double, through the built-in helper for Double.
 */
public class DoubleType extends SoapType {
	public DoubleType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave it null.
		mJavaType = Double.class;
	}

	public DoubleType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = Double.class;
	}
}
