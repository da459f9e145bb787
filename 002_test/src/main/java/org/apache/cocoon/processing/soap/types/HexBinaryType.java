/*
 * Encodes and decodes byte[] as hex text itself, overriding both SoapType methods instead of using
 * mJavaType; a null value is written as Serializer's null element.
 */
package org.apache.cocoon.processing.soap.types;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.serialization.Serializer;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * byte[] as xsd:hexBinary, two hex digits per byte.
 */
public class HexBinaryType extends SoapType {
	private static final String DIGITS = "0123456789ABCDEF";

	public HexBinaryType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
	}

	public HexBinaryType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
	}

	public Element serializeAsElement(boolean includeType) throws Exception {
		if (mValue == null)
			return Serializer.serializeNull(mName);
		byte[] bytes = (byte[])mValue;
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			hex.append(DIGITS.charAt((bytes[i] >> 4) & 15)).append(DIGITS.charAt(bytes[i] & 15));
		ElementWrapper element = new ElementWrapper(mName, hex.toString());
		if (includeType)
			element.setAttribute("xsi:type", "xsd:hexBinary");
		return element.getElement();
	}

	public Object deserialize() {
		String hex = mElement.getTextContent().trim();
		// Digits are read in pairs, upper or lower case; an odd trailing digit is ignored, so ABC
		// gives one byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
