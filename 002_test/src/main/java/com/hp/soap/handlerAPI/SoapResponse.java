package com.hp.soap.handlerAPI;

import java.util.Vector;

/**
 * The reply a SoapRequestHandler fills: each header and the body is an element whose children go
 * into the reply's SOAP Header or Body.
 */
public class SoapResponse
{
	private Vector mHeaders = new Vector();
	private String mBody;

	/**
	 * A null header adds nothing.
	 */
	public void addSoapHeader(String header)
	{
		if (header != null)
		{
			mHeaders.addElement(header);
		}
	}

	/**
	 * A null body gives an empty reply Body.
	 */
	public void setSoapBody(String body)
	{
		mBody = body;
	}

	public Vector getSoapHeaders()
	{
		return mHeaders;
	}

	public String getSoapBody()
	{
		return mBody;
	}
}
