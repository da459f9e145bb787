package com.hp.soap.handlerAPI;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A request's MIME message. A multipart/related request is split into its parts, the first of
 * which holds the SOAP envelope; any other request is one part.
 */
public class MIME
{
	// Bytes map one to one onto ISO-8859-1 characters, so parts can be cut out as text.
	private static final String BYTES = "ISO-8859-1";

	private Vector mParts = new Vector();

	public MIME(String contentType, byte[] message) throws MalformedMIMEFault
	{
		if ((contentType == null) || !contentType.toLowerCase().startsWith("multipart/"))
		{
			mParts.addElement(new MIMEPart(null, null, message));
			return;
		}
		String boundary = getParameter(contentType, "boundary");
		if (boundary == null)
		{
			throw new MalformedMIMEFault("No boundary in " + contentType);
		}
		try
		{
			split(new String(message, BYTES), "--" + boundary);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new MalformedMIMEFault(e.toString());
		}
		if (mParts.size() == 0)
		{
			throw new MalformedMIMEFault("No MIME part found");
		}
	}

	/**
	 * The part the reference names: "cid:x" or "x" matches Content-ID &lt;x&gt;, otherwise the
	 * Content-Location must match.
	 */
	public MIMEPart getMIMEPart(String reference) throws MalformedMIMEFault
	{
		String id = reference.startsWith("cid:") ? reference.substring(4) : reference;
		for (int i = 0; i < mParts.size(); i++)
		{
			MIMEPart part = (MIMEPart) mParts.elementAt(i);
			if (id.equals(part.mContentId) || reference.equals(part.mContentLocation))
			{
				return part;
			}
		}
		throw new MalformedMIMEFault("No MIME part for reference " + reference);
	}

	/**
	 * The first part: the SOAP envelope.
	 */
	public MIMEPart getRootPart()
	{
		return (MIMEPart) mParts.elementAt(0);
	}

	private void split(String message, String delimiter) throws MalformedMIMEFault, UnsupportedEncodingException
	{
		int pos = message.indexOf(delimiter);
		while ((pos >= 0) && !message.startsWith("--", pos + delimiter.length()))
		{
			int start = message.indexOf('\n', pos) + 1;
			int next = message.indexOf(delimiter, start);
			if ((start == 0) || (next < 0))
			{
				throw new MalformedMIMEFault("MIME part not closed by " + delimiter);
			}
			// The line break before the delimiter belongs to the delimiter.
			int end = message.lastIndexOf('\n', next);
			end = ((end > 0) && (message.charAt(end - 1) == '\r')) ? end - 1 : Math.max(end, start);
			String part = message.substring(start, end);
			int headerEnd = part.indexOf("\r\n\r\n");
			int bodyStart = headerEnd + 4;
			if (headerEnd < 0)
			{
				headerEnd = part.indexOf("\n\n");
				bodyStart = headerEnd + 2;
			}
			if (headerEnd < 0)
			{
				throw new MalformedMIMEFault("MIME part without headers");
			}
			String headers = part.substring(0, headerEnd);
			String id = getHeader(headers, "content-id");
			if ((id != null) && id.startsWith("<") && id.endsWith(">"))
			{
				id = id.substring(1, id.length() - 1);
			}
			mParts.addElement(new MIMEPart(id, getHeader(headers, "content-location"),
				part.substring(bodyStart).getBytes(BYTES)));
			pos = next;
		}
	}

	private static String getHeader(String headers, String name)
	{
		String[] lines = headers.split("\r?\n");
		for (int i = 0; i < lines.length; i++)
		{
			int colon = lines[i].indexOf(':');
			if ((colon > 0) && lines[i].substring(0, colon).trim().equalsIgnoreCase(name))
			{
				return lines[i].substring(colon + 1).trim();
			}
		}
		return null;
	}

	/**
	 * A parameter of a header value such as multipart/related; boundary="x", without quotes.
	 */
	private static String getParameter(String value, String name)
	{
		int pos = value.toLowerCase().indexOf(name + "=");
		if (pos < 0)
		{
			return null;
		}
		String rest = value.substring(pos + name.length() + 1).trim();
		if (rest.startsWith("\""))
		{
			return rest.substring(1, rest.indexOf('"', 1));
		}
		int end = rest.indexOf(';');
		return (end < 0) ? rest.trim() : rest.substring(0, end).trim();
	}
}
