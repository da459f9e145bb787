package com.hp.soap.handlerAPI;

/**
 * The request as a SoapRequestHandler sees it.
 */
public class SoapRequest
{
	private String mURLRemainder;
	private String mSoapBody;
	private String mSoapHeader;

	public SoapRequest(String urlRemainder, String soapBody, String soapHeader)
	{
		mURLRemainder = urlRemainder;
		mSoapBody = soapBody;
		mSoapHeader = soapHeader;
	}

	/**
	 * What follows the handler's registered URL fragment ("" for an exact match).
	 */
	public String getURLRemainder()
	{
		return mURLRemainder;
	}

	/**
	 * The SOAP Body element as text, with the namespaces it uses declared.
	 */
	public String getSoapBody()
	{
		return mSoapBody;
	}

	/**
	 * The SOAP Header element as text, or null when the request has none.
	 */
	public String getSoapHeader()
	{
		return mSoapHeader;
	}
}
