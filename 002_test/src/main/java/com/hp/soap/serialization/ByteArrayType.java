package com.hp.soap.serialization;

import com.hp.soap.client.util.BASE64;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.xml.HrefTable;

import org.apache.cocoon.processing.soap.types.HexBinaryType;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * byte[] as one base64 value, written on one line; line breaks are allowed when read. A byte[]
 * that arrives as a SOAP-ENC:Array of bytes is read by the array helper instead, and one typed
 * xsd:hexBinary (as the client's type table sends it) as hex.
 */
public class ByteArrayType extends SoapType {
	private SoapType mArrayHelper;

	public ByteArrayType(String xsiType, Class type, Class wrapper, SoapType arrayHelper) {
		super(xsiType, type, wrapper);
		mArrayHelper = arrayHelper;
	}

	public Object deserialize(HrefTable hrefs, Class type, Element element) throws SerializationException {
		if (hrefs != null) element = hrefs.translate(element);
		Attr xsiType = Serializer.extractXsiAttribute(element, "type");
		if (xsiType != null && xsiType.getValue().endsWith(":Array"))
			return mArrayHelper.deserialize(hrefs, type, element);
		if (xsiType != null && xsiType.getValue().endsWith(":hexBinary"))
			return new HexBinaryType(null, element, null).deserialize();
		return super.deserialize(hrefs, type, element);
	}

	protected String toXML(Object value) {
		return BASE64.encode((byte[])value, false);
	}

	protected Object fromXML(String text) {
		return BASE64.decode(text.replaceAll("\\s", ""), false);
	}
}
