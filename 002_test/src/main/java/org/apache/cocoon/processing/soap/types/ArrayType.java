/*
 * Writes a Java array as a SOAP-ENC array element and reads one back. Writing works on flat items
 * plus a dimension list, which the converter supplies for nested arrays. Reading collects the
 * child elements in document order and picks the component class from the arrayType or from the
 * first non-null item. It then gives the flat items plus the parsed dimensions back to the
 * converter.
 */
package org.apache.cocoon.processing.soap.types;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.serialization.NamespaceMap;
import com.hp.soap.serialization.Serializer;
import com.hp.soap.xml.XMLUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cocoon.processing.soap.HrefTable;
import org.apache.cocoon.processing.soap.conversion.TypeConverter;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP-ENC arrays. The items go through the handlers of the type table; struct items go through
 * the element converter when one is set. A reply's item type and dimensions come from its
 * SOAP-ENC:arrayType: "xsd:int[3]" gives an int[]. The converter (ArrayRowMajorConverter) turns
 * a multi-dimensional array into flat items plus dimensions and back; without it, items of
 * several dimensions are returned flat.
 */
public class ArrayType extends SoapType {
	/**
	 * Turns each struct item into an Element and back; when it is null, struct items go through
	 * Serializer like simple ones.
	 */
	private TypeConverter mElementConverter;
	private String mElementNamespaceURI;

	public ArrayType(HashMap typesMap, Class type, Object value, String name) {
		super(typesMap, type, value, name);
	}

	public ArrayType(HashMap typesMap, Node node, HrefTable hrefs) {
		super(typesMap, node, hrefs);
	}

	public void setElementConverter(TypeConverter converter) {
		mElementConverter = converter;
	}

	public void setElementNamespaceURI(String namespaceURI) {
		mElementNamespaceURI = namespaceURI;
	}

	public Element serializeAsElement(boolean includeType) throws Exception {
		if (mValue == null)
			return Serializer.serializeNull(mName);
		Object items = mValue;
		// Without a converter the array counts as one-dimensional: a String[3] gives dims {3}.
		int[] dims = {Array.getLength(mValue)};
		if (mConverter != null) {
			// The converter returns {flat items, int[] dims}; a String[2][3] gives a String[6] and
			// {2, 3}.
			Object[] flat = (Object[])mConverter.toXML(mValue);
			items = flat[0];
			dims = (int[])flat[1];
		}
		Class componentType = items.getClass().getComponentType();
		ElementWrapper element = new ElementWrapper(mName);
		if (includeType)
			element.setAttribute("xsi:type", "SOAP-ENC:Array");
		boolean simple = Serializer.isPrimitive(componentType) || componentType.isArray();
		// Arrays of arrays also take the simple path, so their items are never passed to the
		// element converter.
		String itemType = simple ? Serializer.getXSIType(componentType) : StructType.getTypeName(element, componentType, mElementNamespaceURI);
		// Adds the sizes and then the closing bracket: an item type T with dims {2, 3} ends as
		// T[2,3].
		for (int i = 0; i < dims.length; i++)
			itemType += (i == 0 ? "[" : ",") + dims[i];
		element.setAttribute("SOAP-ENC:arrayType", itemType + "]");
		for (int i = 0; i < Array.getLength(items); i++) {
			Object item = Array.get(items, i);
			if (simple || mElementConverter == null)
				element.appendChild(Serializer.serialize(componentType, item, "item", includeType, new NamespaceMap(), mTypesMap));
			else if (item == null)
				element.appendChild(Serializer.serializeNull("item"));
			else
				element.appendChild(StructType.wrap("item", (Element)mElementConverter.toXML(item), componentType, mElementNamespaceURI, includeType));
		}
		return element.getElement();
	}

	public Object deserialize() throws Exception {
		Attr attr = XMLUtil.getNamedAttributeWithNamespace(mElement, "arrayType", "http://schemas.xmlsoap.org/soap/encoding/");
		String arrayType = attr == null ? "xsd:anyType[]" : attr.getValue();
		// The last bracket splits type from sizes: xsd:int[2,3] gives int with sizes 2,3, and
		// xsd:string[][3] gives string[].
		int bracket = arrayType.lastIndexOf('[');
		String itemType = XMLUtil.extractSuffix(arrayType.substring(0, bracket));
		// null for structs and arrays: the items' own xsi:type or handler then decides
		Class componentType = Serializer.getPrimitiveClass(itemType);
		// A nested item type (ending in ]) is looked up as Object[], any other unknown type as
		// Object.
		Class lookupType = componentType != null ? componentType : itemType.endsWith("]") ? Object[].class : Object.class;

		ArrayList items = new ArrayList();
		for (Node child = mElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element item = (Element)child;
			if (componentType != null || mElementConverter == null) {
				items.add(Serializer.deserialize((com.hp.soap.xml.HrefTable)mHrefs, lookupType, item, mTypesMap));
			} else {
				// On the converter path the href is followed here, and xsi:nil="true" gives a null
				// item without calling the converter.
				item = mHrefs == null ? item : mHrefs.translate(item);
				Attr nil = Serializer.extractXsiAttribute(item, "nil");
				items.add(nil != null && nil.getValue().equals("true") ? null : mElementConverter.fromXML(item));
			}
		}
		// The first non-null item fixes the component class; with no items or only nulls the array
		// is an Object[].
		for (int i = 0; componentType == null && i < items.size(); i++) {
			if (items.get(i) != null)
				componentType = items.get(i).getClass();
		}
		Object flat = Array.newInstance(componentType == null ? Object.class : componentType, items.size());
		for (int i = 0; i < items.size(); i++)
			Array.set(flat, i, items.get(i));
		if (mConverter == null)
			return flat;
		// Sizes are parsed only for the converter, each as an integer: xsd:int[2, 3] gives {2, 3}.
		String[] sizes = arrayType.substring(bracket + 1, arrayType.length() - 1).split(",");
		int[] dims = new int[sizes.length];
		for (int i = 0; i < sizes.length; i++)
			dims[i] = Integer.parseInt(sizes[i].trim());
		return mConverter.fromXML(new Object[] {flat, dims});
	}
}
