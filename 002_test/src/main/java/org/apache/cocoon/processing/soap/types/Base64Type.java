/*
 * A simple handler: SoapType's inherited serializeAsElement and deserialize pass mJavaType to
 * Serializer, so the constructors only set it to byte[].class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:base64Binary, through the built-in helper for byte[].
 */
public class Base64Type extends SoapType {
	public Base64Type(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave it null.
		mJavaType = byte[].class;
	}

	public Base64Type(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = byte[].class;
	}
}
