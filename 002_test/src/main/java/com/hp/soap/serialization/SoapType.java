package com.hp.soap.serialization;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.xml.HrefTable;

import org.w3c.dom.Element;

/**
 * Base of the built-in helpers that Serializer keeps in its table. A simple type is written as
 * the text of one element: toXML gives that text and fromXML reads it back, by default through
 * the wrapper class's String constructor. Arrays and structs override serialize/deserialize.
 */
public abstract class SoapType {
	private String mXSIType;
	private Class mType;
	private Class mWrapper;

	protected SoapType() {
	}

	/**
	 * xsiType is the qualified name written into xsi:type (e.g. "xsd:int"), type the class that
	 * getType reports (int.class for int), wrapper the class of the values (Integer).
	 */
	protected SoapType(String xsiType, Class type, Class wrapper) {
		mXSIType = xsiType;
		mType = type;
		mWrapper = wrapper;
	}

	public Object deserialize(HrefTable hrefs, Class type, Element element) throws SerializationException {
		if (hrefs != null) element = hrefs.translate(element);
		String text = element.getTextContent();
		try {
			return fromXML(text);
		} catch (Exception e) {
			throw new SerializationException("cannot read " + mXSIType + " from \"" + text + "\" (" + e + ")");
		}
	}

	/**
	 * A null value gives an xsi:nil element; xsi:type is written only when typed is true.
	 */
	public Element serialize(Object value, String name, boolean typed, NamespaceMap namespaceMap) throws SerializationException {
		ElementWrapper element = value == null ? new ElementWrapper(makeNullArg(name)) : new ElementWrapper(name, toXML(value));
		if (typed) element.setAttribute("xsi:type", mXSIType);
		return element.getElement();
	}

	protected String toXML(Object value) throws SerializationException {
		return value.toString();
	}

	protected Object fromXML(String text) throws Exception {
		return mWrapper.getConstructor(new Class[] {String.class}).newInstance(new Object[] {text.trim()});
	}

	public Class getType() {
		return mType;
	}

	public String getXSIType() {
		return mXSIType;
	}

	/**
	 * Only primitive types can't be null.
	 */
	public boolean isNullable() {
		return mType == null || !mType.isPrimitive();
	}

	protected Element makeNullArg(String name) {
		ElementWrapper element = new ElementWrapper(name);
		element.setAttribute("xsi:nil", "true");
		return element.getElement();
	}
}
