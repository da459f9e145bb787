package com.hp.soap.handlerAPI;

/**
 * A description of a service that an HTTP GET of its URL answers (a DISCO or WSDL document).
 */
public interface DiscoverableDescription
{
	/**
	 * The document as XML text.
	 */
	public String getRepresentation();

	/**
	 * The tag a discovery document refers to this description with, e.g. "scl:contractRef".
	 */
	public String getDiscoTagName();
}
