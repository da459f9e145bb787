package com.hp.soap.util;

import com.hp.soap.client.SoapException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * An HTTP reply read from a stream: status, headers, and a body sized by Content-Length or read
 * to the end of the stream.
 */
public class HTTPResponse implements SoapConstants
{
	private int mStatusCode;
	private String mHeaders = "";
	/** header values keyed by upper-cased name */
	private Hashtable mHeaderMap = new Hashtable();
	private byte[] mContents = new byte[0];

	public void parse(InputStream stream) throws IOException, SoapException
	{
		InputStream in = new BufferedInputStream(stream);
		String statusLine = readLine(in);
		if (statusLine == null)
			throw new SoapException("no HTTP response");
		// "HTTP/1.1 200 OK": the code is the second word
		String[] words = statusLine.trim().split(" +");
		if (words.length < 2 || !words[0].startsWith("HTTP/"))
			throw new SoapException("bad HTTP status line: " + statusLine);
		try
		{
			mStatusCode = Integer.parseInt(words[1]);
		}
		catch (NumberFormatException e)
		{
			throw new SoapException("bad HTTP status line: " + statusLine);
		}

		StringBuffer headers = new StringBuffer(statusLine).append(CRLF);
		String line;
		while ((line = readLine(in)) != null && line.length() > 0)
		{
			headers.append(line).append(CRLF);
			int colon = line.indexOf(':');
			if (colon > 0)
				mHeaderMap.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
		}
		mHeaders = headers.append(CRLF).toString();

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String length = getHeader("Content-Length");
		if (length != null)
			copy(in, body, Integer.parseInt(length.trim()));
		else
			copy(in, body, -1);
		mContents = body.toByteArray();
	}

	/**
	 * Copies count bytes, or everything up to the end of the stream when count is negative.
	 */
	private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException
	{
		byte[] buf = new byte[4096];
		while (count != 0)
		{
			int n = in.read(buf, 0, count < 0 ? buf.length : Math.min(count, buf.length));
			if (n < 0)
			{
				if (count > 0)
					throw new IOException("HTTP body ended " + count + " bytes early");
				return;
			}
			out.write(buf, 0, n);
			if (count > 0)
				count -= n;
		}
	}

	/**
	 * A line without its CR LF; null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
		{
			if (c != '\r')
				line.write(c);
		}
		if (c == -1 && line.size() == 0)
			return null;
		return line.toString("ISO-8859-1");
	}

	public int getStatusCode()
	{
		return mStatusCode;
	}

	/**
	 * The value of the named header, whatever its case; null when missing.
	 */
	public String getHeader(String name)
	{
		return (String) mHeaderMap.get(name.toUpperCase());
	}

	/**
	 * The status line and the header lines, each ending in CR LF, and the empty line after them.
	 */
	public String getHeaders()
	{
		return mHeaders;
	}

	public byte[] getContents()
	{
		return mContents;
	}

	/**
	 * The Content-Type header, or "" when there is none.
	 */
	public String getContentType()
	{
		String type = getHeader("Content-Type");
		return type == null ? "" : type;
	}

	/**
	 * The body decoded with the charset the Content-Type names, UTF-8 when it names none.
	 */
	public String getContentsAsString()
	{
		String type = getContentType();
		int idx = type.toLowerCase().indexOf("charset=");
		String charset = "UTF-8";
		if (idx >= 0)
			charset = type.substring(idx + 8).split(";")[0].trim().replaceAll("[\"']", "");
		try
		{
			return new String(mContents, charset);
		}
		catch (UnsupportedEncodingException e)
		{
			return new String(mContents);
		}
	}
}
