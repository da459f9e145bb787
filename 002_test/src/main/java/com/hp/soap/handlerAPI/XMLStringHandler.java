package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * A handler that works on raw XML text.
 */
public abstract class XMLStringHandler
{
	public XMLStringHandler()
	{
	}

	/**
	 * Called once before doRequest on each instance the server makes.
	 */
	public void init(HandlerConfig config) throws HandlerInitializationException
	{
	}

	/**
	 * @param bodyContent The elements of the request's SOAP Body, as text.
	 * @param urlRemainder What follows the handler's registered URL fragment ("" for an exact match).
	 * @return An element (e.g. &lt;container&gt; or a SOAP:Body) whose children make the reply's Body, or "" for an empty Body.
	 */
	public abstract String doRequest(String bodyContent, String urlRemainder) throws HandlerException;
}
