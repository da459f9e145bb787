package com.hp.soap.serialization;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.xml.HrefTable;

import java.lang.reflect.Array;
import java.util.ArrayList;

import org.apache.cocoon.processing.soap.conversion.ArrayRowMajorConverter;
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
		// a multi-dimensional array ("xsd:string[3,4]") holds its items flat, in row-major order
		String arrayType = element.getAttributeNS("http://schemas.xmlsoap.org/soap/encoding/", "arrayType");
		if (componentType.isArray() && arrayType.endsWith("]") && arrayType.indexOf(',') > 0) {
			String[] sizes = arrayType.substring(arrayType.lastIndexOf('[') + 1, arrayType.length() - 1).split(",");
			int[] dims = new int[sizes.length];
			for (int i = 0; i < dims.length; i++)
				dims[i] = Integer.parseInt(sizes[i].trim());
			while (componentType.isArray())
				componentType = componentType.getComponentType();
			return new ArrayRowMajorConverter().fromXML(new Object[] {deserialize(hrefs, Array.newInstance(componentType, 0).getClass(), element), dims});
		}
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
