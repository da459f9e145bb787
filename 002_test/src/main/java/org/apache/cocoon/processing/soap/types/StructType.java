package org.apache.cocoon.processing.soap.types;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.serialization.Serializer;

import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Structs. With a converter (e.g. CastorConverter) the bean is written from, and read into, the
 * element the converter makes. Without one, a struct with public fields is written as the
 * built-in serializer writes it; a reply can't be read without one, as it names no Java class.
 */
public class StructType extends SoapType {
	public StructType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
	}

	public StructType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
	}

	public Element serializeAsElement(boolean includeType) throws Exception {
		if (mConverter == null)
			return Serializer.serialize(mType, mValue, mName, includeType);
		if (mValue == null)
			return Serializer.serializeNull(mName);
		return wrap(mName, (Element)mConverter.toXML(mValue), mType, mNamespaceURI, includeType);
	}

	public Object deserialize() throws Exception {
		if (mConverter == null)
			throw new SerializationException("no converter to read struct " + mElement.getNodeName());
		return mConverter.fromXML(mElement);
	}

	/**
	 * An element called name holding the children of content, typed as type in namespace.
	 */
	static Element wrap(String name, Element content, Class type, String namespace, boolean typed) {
		ElementWrapper element = new ElementWrapper(name);
		if (typed)
			element.setAttribute("xsi:type", getTypeName(element, type, namespace));
		for (Node child = content.getFirstChild(); child != null; child = child.getNextSibling())
			element.appendChild(child);
		return element.getElement();
	}

	/**
	 * The class's name without its package, prefixed "ns" and declared on element when the
	 * namespace is known.
	 */
	static String getTypeName(ElementWrapper element, Class type, String namespace) {
		String name = type.getName().substring(type.getName().lastIndexOf('.') + 1);
		if (namespace == null)
			return name;
		element.setAttribute("xmlns:ns", namespace);
		return "ns:" + name;
	}
}
