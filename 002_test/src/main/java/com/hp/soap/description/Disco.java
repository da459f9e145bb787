/*
 * Describes a DISCO discovery document that a discovery document refers to with the
 * disco:discoveryRef tag.
 */
package com.hp.soap.description;

import com.hp.soap.handlerAPI.DiscoverableDescription;

/**
 * A DISCO discovery document.
 */
public class Disco implements DiscoverableDescription
{
	public String getDiscoTagName()
	{
		return "disco:discoveryRef";
	}

	public String getRepresentation()
	{
		// Declares the disco and scl namespaces but lists no references.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<disco:discovery xmlns:disco=\"http://schemas.xmlsoap.org/disco/\""
			+ " xmlns:scl=\"http://schemas.xmlsoap.org/disco/scl/\"/>";
	}
}
