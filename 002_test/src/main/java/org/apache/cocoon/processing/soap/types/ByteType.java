/*
 * A simple handler: both directions use SoapType's default methods, which pass mJavaType to
 * Serializer; the constructors only set it to Byte.class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:byte, through the built-in helper for Byte.
 */
public class ByteType extends SoapType {
	public ByteType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave it null.
		mJavaType = Byte.class;
	}

	public ByteType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = Byte.class;
	}
}
