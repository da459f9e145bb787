package com.hp.soap.client;

import org.w3c.dom.Document;

/** <p>
	ReplyDocInterceptorIntf is an interface to be 
	implemented by a custom reply document interceptor for a SoapClient.</p>
*/
public interface ReplyDocInterceptorIntf
{
	/**
	 * Returns the document that stands in for replyDocIn; failures are reported as SoapException.
	 */
	public Document transform(Document replyDocIn) throws SoapException;
}
