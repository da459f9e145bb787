package com.hp.soap.handlerAPI;

/**
 * A description of a service (its WSDL) that discovery hands out.
 */
public interface ServiceDescription
{
	/** The description as XML text, or null when it cannot be made. */
	String getRepresentation();

	/** The tag a discovery document uses to refer to this description. */
	String getDiscoTagName();
}
