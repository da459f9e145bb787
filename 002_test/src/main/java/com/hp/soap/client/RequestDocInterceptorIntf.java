package com.hp.soap.client;

import org.w3c.dom.Document;

/** <p>
	RequestDocInterceptorIntf is an interface to be 
	implemented by a custom request document interceptor for a SoapClient.</p> 
*/
public interface RequestDocInterceptorIntf
{
	/**
	 * Returns the document that stands in for reqDocIn; failures are reported as SoapException.
	 */
	public Document transform(Document reqDocIn) throws SoapException;
}
