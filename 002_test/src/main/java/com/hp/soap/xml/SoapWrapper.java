package com.hp.soap.xml;

/**
 * Wraps XML text in SOAP Body and Envelope elements.
 */
public class SoapWrapper
{

	/**
	 * A SOAP:Body element; the SOAP prefix is left for the enclosing envelope to declare.
	 */
	public static String wrapWithBody(String xml)
	{
		return "<SOAP:Body>" + xml + "</SOAP:Body>";
	}

	/**
	 * A SOAP-ENV:Body element that declares its own prefix.
	 */
	public static String wrapWithSoapNSBody(String xml)
	{
		return "<SOAP-ENV:Body xmlns:SOAP-ENV=\"" + SoapEnvelope.ENVELOPE_NS + "\">" + xml + "</SOAP-ENV:Body>";
	}

	public static String wrapWithEnvelope(String xml)
	{
		return "<SOAP:Envelope xmlns:SOAP=\"" + SoapEnvelope.ENVELOPE_NS + "\">" + xml + "</SOAP:Envelope>";
	}

	/**
	 * An XML declaration followed by the envelope and body around the given XML.
	 */
	public static String makePayload(String xml)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + wrapWithEnvelope(wrapWithBody(xml));
	}
}
