package com.hp.soap;

import com.hp.soap.util.SoapConstants;

import java.util.Vector;

/**
 * The request line and header lines of an HTTP request.
 */
public class Headers implements SoapConstants
{
	private String mRequestLine;
	private Vector mLines = new Vector();

	/**
	 * Sets the request line to a POST of the path.
	 */
	public void setRequestLine(String path)
	{
		mRequestLine = "POST " + path + " HTTP/1.0";
	}

	/**
	 * Adds a header line as given, e.g. "content-type:text/xml".
	 */
	public void setHeader(String rawLine)
	{
		mLines.addElement(rawLine);
	}

	public void setHeader(String name, String value)
	{
		setHeader(name + ": " + value);
	}

	/**
	 * The value of the first header of that name (case-insensitive), trimmed; null when missing.
	 */
	public String getHeader(String name)
	{
		for (int i = 0; i < mLines.size(); i++)
		{
			String line = (String) mLines.elementAt(i);
			int colon = line.indexOf(':');
			if ((colon > 0) && line.substring(0, colon).trim().equalsIgnoreCase(name))
			{
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	/**
	 * The request line and the headers, each ended by CRLF; the blank line that ends the headers is
	 * not included.
	 */
	public String toString()
	{
		StringBuffer out = new StringBuffer();
		if (mRequestLine != null)
		{
			out.append(mRequestLine).append(CRLF);
		}
		for (int i = 0; i < mLines.size(); i++)
		{
			out.append(mLines.elementAt(i)).append(CRLF);
		}
		return out.toString();
	}
}
