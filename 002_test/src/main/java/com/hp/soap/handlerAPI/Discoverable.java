package com.hp.soap.handlerAPI;

/**
 * A handler that describes itself: the server answers an HTTP GET of its URL with the
 * description's representation.
 */
public interface Discoverable
{
	/**
	 * @param urlRemainder What follows the handler's registered URL fragment.
	 * @return The description, or null when there is none.
	 */
	public DiscoverableDescription getDiscoverableDescription(String urlRemainder, DiscoveryFactory discoveryFactory)
		throws UnknownURLException;

	/**
	 * Called with the URL fragment the handler is registered at, e.g. "/test" for "/test" and "/test/*".
	 */
	public void setRegisteredURLFragment(String urlFragment);
}
