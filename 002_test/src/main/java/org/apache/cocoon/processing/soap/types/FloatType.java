/*
 * A simple handler: SoapType's default methods pass mJavaType to Serializer both ways, so the
 * constructors only set it to Float.class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:float, through the built-in helper for Float.
 */
public class FloatType extends SoapType {
	public FloatType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave it null.
		mJavaType = Float.class;
	}

	public FloatType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = Float.class;
	}
}
