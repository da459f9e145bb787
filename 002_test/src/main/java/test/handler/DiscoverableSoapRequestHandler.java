package test.handler;

import com.hp.soap.handlerAPI.Discoverable;
import com.hp.soap.handlerAPI.DiscoverableDescription;
import com.hp.soap.handlerAPI.DiscoveryFactory;
import com.hp.soap.handlerAPI.UnknownURLException;

/*
 * A SoapRequestHandler that also implements the Discoverable interface.
 */
public class DiscoverableSoapRequestHandler extends SoapRequestHandler
	implements Discoverable
{
	/**
	 * Static, so the fragment last registered by any instance is the one every caller sees. It
	 * stays null until setRegisteredURLFragment runs.
	 */
	public static String mURLFragment;

	/**
	 * Called to find the discoverable description.
	 * @param pathInfo The URL's path info portion; ignored.
	 * @param  discoveryFactory The discovery factory; ignored.
	 * @return Always null.
	 */
	public DiscoverableDescription getDiscoverableDescription(String pathInfo, DiscoveryFactory discoveryFactory)
		throws UnknownURLException
	{
		return null;
	}
	
	/**
	 * Called with the URL fragment registered for this handler.
	 * @param urlFragment The URL fragment for the handler.
	 */
	public void setRegisteredURLFragment(String urlFragment)
	{
		// Capture the urlFragment so that it can be inspected later.
		mURLFragment = urlFragment;
	}
}
