package com.hp.soap.client;

/**
 * Thrown when the server answers with a redirect; carries the Location header (may be null).
 */
public class RedirectException extends SoapException
{
	private String mLocation;

	public RedirectException(String location)
	{
		super("redirected to " + location);
		mLocation = location;
	}

	public String getLocation()
	{
		return mLocation;
	}
}
