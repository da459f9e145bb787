/*
 * Splits a range of a char array into text runs and tags that look like XML markup, returning one
 * ParsedItem per GetNextItem call until it returns null. Tag and attribute prefixes are turned
 * into namespace uris through the shared uris table, keyed "xmlns" or "xmlns:prefix", and entries
 * are added for prefixes not yet in it. Debug messages go to the parent StrNode as SAX comments
 * when a parent is set.
 */
package org.apache.cocoon.transformation;

import java.util.Hashtable;

public class ParsableContent
{
	public enum parseModeType {pmChar,pmElement};

	protected char[] content;

	protected int start;

	protected int length;

	protected Hashtable uris;

	protected int lastPos;

	protected int cursor;

	protected enum attParseMode {pmName, pmValue,pmOutside}
	
	public StrNode parent = null;

	protected void debug(String str)
	{
		if (parent == null)
			return;
		parent.DebugComment(str);
	}

	protected parseModeType  parseMode = parseModeType.pmChar;

	public ParsableContent(char[] chars, int start, int length, Hashtable uris)
	{
		this.content = chars;
		this.start = start;
		this.length = length;
		this.uris = uris;
		// lastPos is the index of the last char in range, so start 0 with length 0 gives -1 and
		// the first GetNextItem returns null.
		lastPos = start + length - 1;
		cursor = start;
	}

	protected boolean IsOpenBracket(int pos)
	{
		if (content[pos] == '<')
			return true;
		return false;
	}

	protected boolean IsCloseBracket(int pos)
	{
		if (content[pos] == '>')
			return true;
		return false;
	}

	protected void DumpFirstChars()
	{
		for (int i = 0; i < 50; i++)
			debug(i + ": '" + content[i] + "'");
	}

	/**
	 * Returns a tag when the cursor is at '<', else the text up to the next '<' or the end. For
	 * a<b x="1"/>c it gives text "a", an empty tag b with attribute x="1", text "c", then null.
	 */
	public ParsedItem GetNextItem()
	{
		ParsedItem pi = null;
		if (cursor > lastPos)
			return null;
		if (IsOpenBracket(cursor))
		{
			parseMode = parseModeType.pmElement;
			cursor++;
			int startPos = cursor;
			String elemContent = null;
			while (cursor <= lastPos)
				if (IsCloseBracket(cursor))
				{
					if (cursor - startPos < 1)
						elemContent = "";
					else
						elemContent = String.copyValueOf(content, startPos,
								cursor - startPos);
					break;
				}
				else
					cursor++;
			// A '<' with no name before the next '>', or with no '>' at all, is text, and parsing
			// goes on after it.
			if (elemContent == null || elemContent.trim().length() == 0)
			{
				cursor = startPos;
				return CreateText(startPos - 1, startPos - 1);
			}
			pi = CreateElement(startPos - 1, cursor, elemContent.trim());
			cursor++;
			return pi;
		}
		else
		{
			int startPos = cursor;
			while (cursor <= lastPos && !IsOpenBracket(cursor))
				cursor++;
			pi = CreateText(startPos, cursor - 1);
			return pi;
		}
	}

	/**
	 * A leading '/' makes a close tag and a trailing '/' an empty tag; the name ends at the first
	 * space, and a colon after position 0 splits off a prefix.
	 */
	protected ParsedItem CreateElement(int startPos, int endPos,
			String elementContent)
	{
		ParsedItem pi = new ParsedItem();
		pi.itType = ParsedItem.ItemType.itOpenTag;
		if (elementContent.startsWith("/"))
		{
			pi.itType = ParsedItem.ItemType.itCloseTag;
			elementContent = elementContent.substring(1);
		}
		if (elementContent.endsWith("/"))
		{
			pi.itType = ParsedItem.ItemType.itEmptyTag;
			elementContent = elementContent.substring(0,
					elementContent.length() - 1);
		}
		boolean hasAttributes = false;
		String eName;
		int spacePos = elementContent.indexOf(' ');
		if (spacePos == -1)
			eName = elementContent;
		else
		{
			eName = elementContent.substring(0, spacePos);
			hasAttributes = true;
		}
		int colonPos = eName.indexOf(':');
		if (colonPos <= 0)
		{
			pi.uri = GetUri(null);
			pi.name = eName;
			pi.prefix = "";
		}
		else
		{
			pi.prefix = eName.substring(0, colonPos);
			pi.uri = GetUri(pi.prefix);
			pi.name = eName.substring(colonPos + 1);
		}
		if (hasAttributes)
		{
			String atts = elementContent.substring(spacePos + 1);
			atts = atts.trim();
			if (atts.length() > 0)
			{
				int cursor = 0;
				int lastMarker = 0;
				char[] attChars = atts.toCharArray();
				int nQuote = 0;
				int firstQuote = -1;
				String attName = "";
				String attValue = "";
				String attUri = null;
				String attPrefix = null;
				int attLength = attChars.length;
				// Pairs are found by counting double quotes: each pair ends just after its second
				// '"', and text after the last complete pair adds no attribute.
				while (cursor < attLength)
				{
					nQuote = 0;
					attPrefix = null;
					attName = "";
					attValue = "";
					attUri = null;
					while (cursor < attLength)
					{
						if (nQuote == 2)
							break;
						if (attChars[cursor] == '"')
								nQuote++;
						//processing up to a name/value pair
						cursor++;
					}
					if (nQuote == 2)
					{
						String attString = String.copyValueOf(attChars,
								lastMarker, cursor - lastMarker);
						attString = attString.trim();
						
						lastMarker = cursor;
						int pxPos = attString.indexOf(':');
						firstQuote = attString.indexOf('"');
						int equalPos = attString.indexOf('=');
						String qName;
						// A colon counts as a prefix only before the first quote, so for a="x:y"
						// the attribute stays unprefixed with uri "".
						if ((pxPos > -1) && (pxPos < firstQuote))
						{
							attPrefix = attString.substring(0, pxPos);
							attName = attString.substring(pxPos + 1, equalPos).trim();
							attUri = GetUri(attPrefix);
							qName = attPrefix + ":" + attName;
						}
						else
						{
							attPrefix = "";
							attName = attString.substring(0, equalPos);
							attUri = "";
							qName = attName;
						}
						// The value runs from after the first quote to before the last char, the
						// closing quote once the string is trimmed.
						attValue = attString.substring(firstQuote + 1,
								attString.length() - 1);
						pi.AddAttribute(attUri, attName, qName, "CDATA", attValue);
					}
				}
				return pi;
			}
			else
				return pi;
		}
		else
			return pi;
	}

	/**
	 * A prefix not in the table gets a uri numbered by the table size, stored so later lookups
	 * return the same one; with two entries, prefix p becomes uri:ukn:2 under key xmlns:p.
	 */
	protected String GetUri(String px)
	{
		String uri;
		String pxKey;
		if (px == null || px.length() == 0)
			pxKey = "xmlns";
		else
			pxKey = "xmlns:" + px;
		if (uris.containsKey(pxKey))
			uri = (String) uris.get(pxKey);
		else
		{
			uri = "uri:ukn:" + uris.size();
			uris.put(pxKey, uri);
		}
		return uri;
	}

	/**
	 * Both positions are inclusive, so (5, 5) makes a one-char item of length 1.
	 */
	protected ParsedItem CreateText(int startPos, int endPos)
	{
		ParsedItem pi = new ParsedItem();
		pi.starts = startPos;
		pi.length = endPos - startPos + 1;
		pi.itType = ParsedItem.ItemType.itText;
		pi.value = String.copyValueOf(content, startPos, endPos - startPos + 1);
		return pi;
	}

}
