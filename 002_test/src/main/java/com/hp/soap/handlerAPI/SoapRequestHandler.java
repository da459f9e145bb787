package com.hp.soap.handlerAPI;

import com.hp.soap.HandlerException;

/**
 * A handler that reads the request's Body and Header and fills a SoapResponse.
 */
public abstract class SoapRequestHandler
{
	public abstract void doRequest(SoapRequest request, SoapResponse response) throws HandlerException;
}
