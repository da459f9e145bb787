/*
 * A simple handler: writing and reading both use SoapType's default methods, which pass mJavaType
 * to Serializer, so each constructor only sets it to java.util.Date.class.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:dateTime (UTC, with milliseconds), through the built-in helper for java.util.Date.
 */
public class DateTimeType extends SoapType {
	public DateTimeType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		// Set after super, whose constructors leave mJavaType null.
		mJavaType = java.util.Date.class;
	}

	public DateTimeType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = java.util.Date.class;
	}
}
