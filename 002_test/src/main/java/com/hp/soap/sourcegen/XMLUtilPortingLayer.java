package com.hp.soap.sourcegen;

import com.hp.soap.xml.XMLUtil;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The XML helpers the WSDL parser uses, forwarded to XMLUtil (children matched by local name).
 */
class XMLUtilPortingLayer
{
	static Vector getChildren(Element parent, String localName)
	{
		return XMLUtil.getChildren(parent, localName);
	}

	static Element getChild(Element parent, String localName)
	{
		return XMLUtil.getChild(parent, localName);
	}

	static Element getChild(Element parent, String localName, String attrName, String attrValue)
	{
		return XMLUtil.getChild(parent, localName, attrName, attrValue);
	}

	static String stripPrefix(String name)
	{
		return XMLUtil.stripPrefix(name);
	}
}
