/*
 * A string value: each constructor hands its arguments to the matching SoapType constructor and
 * then sets the Java type to String, overriding whatever the superclass chose.
 */
package org.apache.cocoon.processing.soap.types;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Node;

/**
 * xsd:string, through the built-in helper for String.
 */
public class StringType extends SoapType {
	public StringType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
		mJavaType = String.class;
	}

	public StringType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
		mJavaType = String.class;
	}
}
