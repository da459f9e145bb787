/*
 * Passes SAX events through, except for elements whose local name ends in "_tonode" in any letter
 * case: those are sent on with the suffix cut off, and the text inside them is buffered and parsed
 * by ParsableContent into element and character events. Prefix mappings seen in the stream are
 * recorded so parsed tags resolve their prefixes to the same uris. Buffered text is flushed at
 * each element start and end, while the isProcessable flag, set by a _tonode start and cleared by
 * a _tonode end, decides whether text is buffered or passed on.
 */
package org.apache.cocoon.transformation;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StrNode extends AbstractSAXTransformer
{
	private Hashtable knownNamespaces = new Hashtable();

	private boolean isProcessable = false;

	private StringBuffer text = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (isProcessable)
		{
			text.append(ch, start, length);
		}
		else
		{
			super.characters(ch, start, length);
		}
	}

	// The parser may hand the text over in pieces, so it is parsed whole when an element starts or
	// ends.
	private void processText() throws SAXException
	{
		// When nothing was buffered this passes an empty range, and ParsableContent yields no
		// items.
		char[] chars = text.toString().toCharArray();
		text.setLength(0);
		process(chars, 0, chars.length);
	}

	protected void process(char[] content, int start, int length)
			throws SAXException
	{
		// knownNamespaces holds the document's mappings, so uris made up for unknown prefixes persist
		// into later text of the same document; startDocument empties it.
		ParsableContent pc = new ParsableContent(content, start, length,
				knownNamespaces);
		pc.parent = this;
		ParsedItem pi;
		while ((pi = pc.GetNextItem()) != null)
		{
			try
			{
				switch (pi.itType)
				{
					case itText :
					{
						// Text items are sent straight from the array, using the item's start and
						// length within it.
						super.characters(content, pi.starts, pi.length);
						break;
					}
					case itOpenTag :
					{
						super.startElement(pi.uri, pi.name, pi.GetRaw(), pi
								.GetAttributes());
						break;
					}
					case itCloseTag :
					{
						super.endElement(pi.uri, pi.name, pi.GetRaw());
						break;
					}
					case itEmptyTag :
					{
						super.startElement(pi.uri, pi.name, pi.GetRaw(), pi
								.GetAttributes());
						super.endElement(pi.uri, pi.name, pi.GetRaw());
						break;
					}
				}
			}
			catch (Exception ex)
			{
				// A failure on one item is logged, and the remaining items are still emitted, unless
				// the next handler failed: that goes to the caller.
				if (getLogger() != null)
					getLogger().debug(ex.getMessage());
				if (ex instanceof SAXException)
					throw (SAXException) ex;
			}
		}
	}

	/**
	 * Keeps the colon with the prefix, so "x:a" gives "x:" and an unprefixed name gives "".
	 */
	private String GetPrefix(String raw)
	{
		int pos = raw.indexOf(':');
		if (pos == -1)
			return "";
		else
			return raw.substring(0, pos) + ":";
	}

	@Override
	public void endElement(String uri, String name, String raw)
			throws SAXException
	{
		processText();
		if (name.toLowerCase().endsWith("_tonode"))
		{
			isProcessable = false;
			// Cutting 7 chars removes the suffix: "Data_ToNode" becomes "Data", and raw
			// "x:Data_ToNode" becomes "x:Data".
			String newName = name.substring(0, name.length() - 7);
			super.endElement(uri, newName, GetPrefix(raw) + newName);
		}
		else
		{
			super.endElement(uri, name, raw);
		}
	}

	@Override
	public void startElement(String uri, String name, String raw,
			Attributes attr) throws SAXException
	{
		processText();
		if (name.toLowerCase().endsWith("_tonode"))
		{
			isProcessable = true;
			String newName = name.substring(0, name.length() - 7);
			super.startElement(uri, newName, GetPrefix(raw) + newName, attr);
		}
		else
		{
			super.startElement(uri, name, raw, attr);
		}
	}

	@Override
	public void startDocument() throws SAXException
	{
		knownNamespaces.clear();
		text.setLength(0);
		super.startDocument();
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException
	{
		super.endPrefixMapping(prefix);

	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException
	{
		// Keys match those ParsableContent.GetUri looks up, so prefixes declared in the stream
		// resolve to their real uris.
		if (prefix == null || prefix.length() == 0)
			knownNamespaces.put("xmlns", uri);
		else
			knownNamespaces.put("xmlns:" + prefix, uri);
		super.startPrefixMapping(prefix, uri);
	}

	/**
	 * Sends the message on as a SAX comment; a failure is logged at debug level and not thrown.
	 */
	public void DebugComment(String message)
	{
		try
		{
			super.comment(message.toCharArray(), 0, message.length());
		}
		catch (Exception ex)
		{
			if (getLogger() != null)
				getLogger().debug(ex.getMessage());
		}
	}
}
