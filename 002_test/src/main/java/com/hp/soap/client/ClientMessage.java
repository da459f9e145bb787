package com.hp.soap.client;

import com.hp.soap.xml.XMLUtil;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP message as SoapClient sends and receives it: an optional Header and a Body.
 */
public class ClientMessage
{
	static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private Element mHeader = null;
	private Element mBody = null;

	public void setHeader(Element header)
	{
		mHeader = header;
	}

	/**
	 * The body container: a Body element or any element whose children make up the Body.
	 */
	public void setBody(Element body)
	{
		mBody = body;
	}

	/**
	 * @return the Body, or null when the message has none.
	 */
	public SoapBody getBody()
	{
		return (mBody == null) ? null : new SoapBody(mBody);
	}

	/**
	 * Builds a new document holding the SOAP-ENV:Envelope; copies of the header and the body
	 * container are renamed SOAP-ENV:Header and SOAP-ENV:Body, so a container that already is a
	 * Body is not nested in another.
	 */
	public Document toDocument()
	{
		Element envelope = XMLUtil.createElementNS(ENVELOPE_NS, "SOAP-ENV:Envelope");
		Document doc = envelope.getOwnerDocument();

		doc.appendChild(envelope);
		envelope.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:SOAP-ENV", ENVELOPE_NS);
		if (mHeader != null)
			envelope.appendChild(doc.renameNode(doc.importNode(mHeader, true), ENVELOPE_NS, "SOAP-ENV:Header"));
		envelope.appendChild(doc.renameNode(doc.importNode(mBody, true), ENVELOPE_NS, "SOAP-ENV:Body"));
		return doc;
	}

	public byte[] toByteArray() throws IOException
	{
		return toByteArray(toDocument());
	}

	/**
	 * @return the document in UTF-8, preceded by an XML declaration.
	 */
	public static byte[] toByteArray(Document doc) throws IOException
	{
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + XMLUtil.elementToString(doc.getDocumentElement())).getBytes("UTF-8");
	}
}
