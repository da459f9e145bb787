package org.apache.cocoon.processing.soap.conversion;

import java.util.HashMap;

/**
 * Converts between a Java value and the form a type handler writes and reads; each converter
 * says which form it takes. Built by class name from the type table, then initialized with the
 * table's "<key>.property.<name>" entries as {name: value}, when there are any.
 */
public interface TypeConverter {
	public void initialize(String name, HashMap properties) throws Exception;

	/** Java value to the handler's form (request side). */
	public Object toXML(Object value) throws Exception;

	/** The handler's form to a Java value (reply side). */
	public Object fromXML(Object value) throws Exception;
}
