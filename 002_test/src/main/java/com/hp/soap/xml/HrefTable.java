package com.hp.soap.xml;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The elements with an id attribute under a root (usually the SOAP Body), so that multi-ref
 * values written as href="#id" can be followed.
 */
public class HrefTable extends org.apache.cocoon.processing.soap.HrefTable
{
	private Hashtable mIds = new Hashtable();

	public HrefTable(Element root)
	{
		collect(root);
	}

	private void collect(Element element)
	{
		if (element.hasAttribute("id"))
			mIds.put(element.getAttribute("id"), element);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
				collect((Element) n);
		}
	}

	/**
	 * The element that an href="#id" attribute points at; the element itself when it has no
	 * local href or the id is unknown.
	 */
	public Element translate(Element element)
	{
		String href = element.getAttribute("href");
		if (!href.startsWith("#"))
			return element;
		Element target = (Element) mIds.get(href.substring(1));
		return target != null ? target : element;
	}
}
