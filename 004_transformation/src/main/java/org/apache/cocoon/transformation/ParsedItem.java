/*
 * Holds one piece found by ParsableContent: a text run with its position and value, or an open,
 * close or empty tag with name, prefix, uri and attributes.
 */
package org.apache.cocoon.transformation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class ParsedItem
{
	public enum ItemType {itText, itOpenTag,itCloseTag, itEmptyTag};

	public int starts;

	public int length;

	public String uri;

	public String name;

	public String prefix;

	public ItemType itType = ItemType.itText;

	public String value;

	private AttributesImpl att = new AttributesImpl();

	/**
	 * Joins prefix and name back into a qualified name.
	 */
	public String GetRaw()
	{
		if (prefix == null || prefix.length() == 0)
			return name;
		else
			return prefix + ":" + name;
	}

	public void AddAttribute(String uri, String localName, String qName,
			String type, String value)
	{
		att.addAttribute(uri, localName, qName, type, value);
	}

	public Attributes GetAttributes()
	{
		return att;
	}
}
