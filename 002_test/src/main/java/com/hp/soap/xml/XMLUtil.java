package com.hp.soap.xml;

import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static DOM helpers. Child lookups by local name ignore prefixes and namespaces; each created
 * element lives in a document of its own.
 */
public class XMLUtil
{
	/**
	 * Returns a new empty document from a namespace-aware builder.
	 */
	static Document newDocument()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().newDocument();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	public static Element createElement(String tagName)
	{
		return newDocument().createElement(tagName);
	}

	/**
	 * A null value gives an element with no text child.
	 */
	public static Element createElementWithTextNode(String tagName, String value)
	{
		Element element = createElement(tagName);
		if (value != null)
			element.appendChild(element.getOwnerDocument().createTextNode(value));
		return element;
	}

	public static Element createElementNS(String namespace, String qualifiedName)
	{
		return newDocument().createElementNS(namespace, qualifiedName);
	}

	/**
	 * Prints the element and its subtree, without an XML declaration.
	 */
	public static String elementToString(Element element)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(element), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * The local name, also for nodes built without namespaces ("m:echo" gives "echo").
	 */
	public static String getLocalName(Node node)
	{
		String name = node.getLocalName();
		return name != null ? name : extractSuffix(node.getNodeName());
	}

	/**
	 * The part before the first colon, or null when there is none.
	 */
	public static String extractPrefix(String name)
	{
		int colon = name.indexOf(':');
		return colon < 0 ? null : name.substring(0, colon);
	}

	/**
	 * The part after the first colon, or the whole name when there is none.
	 */
	public static String extractSuffix(String name)
	{
		return name.substring(name.indexOf(':') + 1);
	}

	public static String stripPrefix(String name)
	{
		return extractSuffix(name);
	}

	/**
	 * The namespace bound to the prefix (null or "" for the default namespace) by the xmlns
	 * declarations on the node and its ancestors; null when none declares it.
	 */
	public static String getNamespace(Node node, String prefix)
	{
		String attrName = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;
		for (Node n = node; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode())
		{
			Attr attr = ((Element) n).getAttributeNode(attrName);
			if (attr != null)
				return attr.getValue();
		}
		return null;
	}

	/**
	 * The attribute with the given local name in the given namespace; a prefixed attribute of a
	 * node built without namespaces matches when its prefix is declared with that namespace.
	 */
	public static Attr getNamedAttributeWithNamespace(Node node, String localName, String namespace)
	{
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null)
			return null;
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Attr attr = (Attr) attrs.item(i);
			if (!localName.equals(getLocalName(attr)))
				continue;
			String ns = attr.getNamespaceURI();
			String prefix = extractPrefix(attr.getName());
			if (ns == null && prefix != null)
				ns = getNamespace(node, prefix);
			if (namespace.equals(ns))
				return attr;
		}
		return null;
	}

	public static Attr getNamedAttribute(Element element, String name)
	{
		return element.getAttributeNode(name);
	}

	/**
	 * The first child element with the given local name, whatever its prefix.
	 */
	public static Element getChild(Element parent, String localName)
	{
		return getChild(parent, localName, null, null);
	}

	/**
	 * The first child element with the given local name whose attribute attrName has the value
	 * attrValue (no attribute check when attrName is null).
	 */
	public static Element getChild(Element parent, String localName, String attrName, String attrValue)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(getLocalName(n))
				&& (attrName == null || attrValue.equals(((Element) n).getAttribute(attrName))))
				return (Element) n;
		}
		return null;
	}

	/**
	 * All child elements with the given local name.
	 */
	public static Vector getChildren(Element parent, String localName)
	{
		Vector children = new Vector();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(getLocalName(n)))
				children.addElement(n);
		}
		return children;
	}

	/**
	 * The first child element with the given namespace and local name.
	 */
	public static Element getChildByTagNameNS(Element parent, String namespace, String localName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(getLocalName(n)))
			{
				String ns = n.getNamespaceURI();
				if (ns == null)
					ns = getNamespace(n, extractPrefix(n.getNodeName()));
				if (namespace.equals(ns))
					return (Element) n;
			}
		}
		return null;
	}

	/**
	 * The first child element whose tag name (prefix included) is the given name.
	 */
	public static Element getFirstChildElementByTagName(Element parent, String tagName)
	{
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName()))
				return (Element) n;
		}
		return null;
	}

	public static int countElementChildren(Element parent)
	{
		int count = 0;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
				count++;
		}
		return count;
	}
}
