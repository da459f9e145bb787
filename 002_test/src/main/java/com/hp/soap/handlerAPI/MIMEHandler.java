package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * A handler for multipart/related requests: the SOAP envelope is the first part and the others
 * are reached through the MIME message.
 */
public abstract class MIMEHandler
{
	/**
	 * @param bodyContent The elements of the request's SOAP Body, as text.
	 * @param soapAction The request's SOAPAction, without quotes (e.g. "uri#method").
	 * @return An element whose children make the reply's Body, or "" for an empty Body.
	 */
	public abstract String doRequest(String bodyContent, String soapAction, MIME mime) throws HandlerException;
}
