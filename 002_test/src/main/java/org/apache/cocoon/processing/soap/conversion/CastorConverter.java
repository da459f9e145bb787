package org.apache.cocoon.processing.soap.conversion;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Beans through Castor: toXML marshals a bean to an Element, fromXML unmarshals the children of
 * an Element. Each property is named "<namespace>:<type>:<kind>": kind "map" gives a Castor
 * mapping file, kind "class" a class that Castor reads and writes by introspection.
 */
public class CastorConverter implements TypeConverter {
	private String mNamespace;
	private String mTypeName;
	private Mapping mMapping;
	private Class mClass;

	public void initialize(String name, HashMap properties) throws Exception {
		Iterator names = properties.keySet().iterator();
		while (names.hasNext()) {
			String property = (String)names.next();
			String value = (String)properties.get(property);
			int kind = property.lastIndexOf(':');
			int type = property.lastIndexOf(':', kind - 1);
			mNamespace = type < 0 ? null : property.substring(0, type);
			mTypeName = property.substring(type + 1, kind);
			if (property.substring(kind + 1).equals("map")) {
				mMapping = new Mapping();
				mMapping.loadMapping(value);
			} else {
				mClass = Class.forName(value);
			}
		}
	}

	public Object toXML(Object value) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Marshaller marshaller = new Marshaller(document);
		if (mMapping != null)
			marshaller.setMapping(mMapping);
		marshaller.marshal(value);
		return document.getDocumentElement();
	}

	/**
	 * The children are moved under an element named after the type, the root the mapping knows.
	 */
	public Object fromXML(Object value) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElementNS(mNamespace, mTypeName);
		document.appendChild(root);
		// the prefixes the children use (xsi:type="xsd:int", SOAP-ENC:arrayType) are declared above them
		for (Node node = (Element)value; node instanceof Element; node = node.getParentNode()) {
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				if (attributes.item(i).getNodeName().startsWith("xmlns:") && !root.hasAttribute(attributes.item(i).getNodeName()))
					root.setAttributeNS("http://www.w3.org/2000/xmlns/", attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Node child = ((Element)value).getFirstChild(); child != null; child = child.getNextSibling())
			root.appendChild(document.importNode(child, true));
		Unmarshaller unmarshaller = mMapping != null ? new Unmarshaller(mMapping) : new Unmarshaller(mClass);
		return unmarshaller.unmarshal(root);
	}
}
