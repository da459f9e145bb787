package com.hp.soap.client;

/**
 * Thrown when the server answers with a redirect; the message names the Location header (may be
 * null).
 */
public class RedirectException extends SoapException
{
	public RedirectException(String location)
	{
		super("redirected to " + location);
	}
}
