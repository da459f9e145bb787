package org.apache.cocoon.processing.soap.types;

import com.hp.soap.serialization.Serializer;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.apache.cocoon.processing.soap.conversion.TypeConverter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A type handler of the client's type table, built by Serializer for one value: with the request
 * constructor to write it, with the reply constructor to read it. A reply carries no Java class,
 * so each handler knows its own. A simple handler names the Java class of the built-in helper it
 * hands its work to in mJavaType; the others override both methods.
 */
public abstract class SoapType {
	protected HashMap mTypesMap;
	protected Class mType;
	protected Object mValue;
	protected String mName;
	/** The reply element, references already followed. */
	protected Element mElement;
	protected HrefTable mHrefs;
	protected TypeConverter mConverter;
	protected String mNamespaceURI;
	protected Class mJavaType;

	public SoapType(HashMap typesMap, Class type, Object value, String name) {
		mTypesMap = typesMap;
		mType = type;
		mValue = value;
		mName = name;
	}

	public SoapType(HashMap typesMap, Node node, HrefTable hrefs) {
		mTypesMap = typesMap;
		mHrefs = hrefs;
		mElement = hrefs == null ? (Element)node : hrefs.translate((Element)node);
	}

	public void setConverter(TypeConverter converter) {
		mConverter = converter;
	}

	public void setNamespaceURI(String namespaceURI) {
		mNamespaceURI = namespaceURI;
	}

	public Element serializeAsElement(boolean includeType) throws Exception {
		return Serializer.serialize(mJavaType, mValue, mName, includeType);
	}

	public Object deserialize() throws Exception {
		return Serializer.deserialize(null, mJavaType, mElement);
	}
}
