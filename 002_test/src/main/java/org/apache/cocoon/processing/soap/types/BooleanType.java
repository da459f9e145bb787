/*
 * A simple handler: the inherited serializeAsElement and deserialize hand mJavaType to Serializer,
 * so each constructor only sets it to Boolean.class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:boolean, through the built-in helper for Boolean.
 */
public class BooleanType extends SoapType {
	public BooleanType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave it null.
		mJavaType = Boolean.class;
	}

	public BooleanType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = Boolean.class;
	}
}
