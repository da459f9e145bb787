package com.hp.soap.xml;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A namespace-aware DOM parsed from a SOAP message or any XML text.
 */
public class SoapDOM
{
	private Document mDocument;

	public SoapDOM(String xml) throws SAXException
	{
		this(new InputSource(new StringReader(xml)));
	}

	/**
	 * The bytes' encoding comes from the XML declaration (UTF-8 without one).
	 */
	public SoapDOM(byte[] xml) throws SAXException
	{
		this(new InputSource(new ByteArrayInputStream(xml)));
	}

	private SoapDOM(InputSource source) throws SAXException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			mDocument = factory.newDocumentBuilder().parse(source);
		}
		catch (SAXException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SAXException(e);
		}
	}

	public Element getRoot()
	{
		return mDocument.getDocumentElement();
	}

	/**
	 * True when both elements have the same names, attributes, and children in the same order;
	 * text that is only white space is left out.
	 */
	public static boolean domsAreEqual(Element a, Element b)
	{
		if (!a.getNodeName().equals(b.getNodeName()))
			return false;
		NamedNodeMap attrs = a.getAttributes();
		if (attrs.getLength() != b.getAttributes().getLength())
			return false;
		for (int i = 0; i < attrs.getLength(); i++)
		{
			Node attr = attrs.item(i);
			if (!b.hasAttribute(attr.getNodeName()) || !attr.getNodeValue().equals(b.getAttribute(attr.getNodeName())))
				return false;
		}
		Node x = nextSignificant(a.getFirstChild());
		Node y = nextSignificant(b.getFirstChild());
		while (x != null && y != null)
		{
			if (x.getNodeType() != y.getNodeType())
				return false;
			if (x.getNodeType() == Node.ELEMENT_NODE)
			{
				if (!domsAreEqual((Element) x, (Element) y))
					return false;
			}
			else if (!String.valueOf(x.getNodeValue()).equals(String.valueOf(y.getNodeValue())))
				return false;
			x = nextSignificant(x.getNextSibling());
			y = nextSignificant(y.getNextSibling());
		}
		return x == null && y == null;
	}

	private static Node nextSignificant(Node n)
	{
		while (n != null && n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
			n = n.getNextSibling();
		return n;
	}
}
