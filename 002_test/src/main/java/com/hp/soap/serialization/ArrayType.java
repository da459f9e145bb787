package com.hp.soap.serialization;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.xml.HrefTable;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SOAP-encoded arrays: <name xsi:type="SOAP-ENC:Array" SOAP-ENC:arrayType="xsd:int[3]"> with one
 * "item" element per entry. An array of arrays is written as an array of "xsd:int[]" items.
 * Reading goes by the declared Java type, one item per child element.
 */
public class ArrayType extends SoapType {
	public ArrayType() {
		super("SOAP-ENC:Array", null, null);
	}

	public static boolean isTypeSupported(Class type) {
		return Serializer.isTypeSupported(type.getComponentType());
	}

	public Object deserialize(HrefTable hrefs, Class type, Element element) throws SerializationException {
		if (hrefs != null) element = hrefs.translate(element);
		Class componentType = type.getComponentType();
		ArrayList items = new ArrayList();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element item = (Element)children.item(i);
			// a typed simple item is read as its xsi:type says
			if (Serializer.isPrimitive(componentType) && Serializer.hasTypeInfo(item) && !Serializer.isObjectNull(item))
				items.add(Serializer.getSerializerHelper(item).deserialize(hrefs, componentType, item));
			else
				items.add(Serializer.deserialize(hrefs, componentType, item));
		}
		Object result = Array.newInstance(componentType, items.size());
		for (int i = 0; i < items.size(); i++)
			Array.set(result, i, items.get(i));
		return result;
	}

	public Element serialize(Object value, String name, boolean typed, NamespaceMap namespaceMap) throws SerializationException {
		ElementWrapper element = value == null ? new ElementWrapper(makeNullArg(name)) : new ElementWrapper(name);
		if (typed) element.setAttribute("xsi:type", getXSIType());
		if (value == null)
			return element.getElement();
		Class componentType = value.getClass().getComponentType();
		int length = Array.getLength(value);
		element.setAttribute("SOAP-ENC:arrayType", getItemType(componentType, namespaceMap) + "[" + length + "]");
		for (int i = 0; i < length; i++)
			element.appendChild(Serializer.serialize(componentType, Array.get(value, i), "item", typed, namespaceMap));
		return element.getElement();
	}

	/**
	 * "xsd:int" for a simple type, "xsd:int[]" for an array of them, and for a struct the type
	 * that StructType writes ("m:Point" or the namespace map's prefix).
	 */
	private static String getItemType(Class type, NamespaceMap namespaceMap) throws TypeUnsupportedException {
		if (Serializer.isPrimitive(type))
			return Serializer.getXSIType(type);
		if (type.isArray())
			return getItemType(type.getComponentType(), namespaceMap) + "[]";
		ElementWrapper typed = new ElementWrapper("item");
		new StructType(type).insertTypeAttribute(typed, namespaceMap);
		return typed.getElement().getAttribute("xsi:type");
	}
}
