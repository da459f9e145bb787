/*
 * Answers each request with the URL remainder wrapped by URLMessage.makeResponse, and takes part
 * in discovery by returning a new Disco description for any URL. The config passed to init is kept
 * in a static field, so getHandlerConfig on any instance returns whichever config was set most
 * recently.
 */
package test.handler;

import com.hp.soap.description.Disco;
import com.hp.soap.handlerAPI.Discoverable;
import com.hp.soap.handlerAPI.DiscoverableDescription;
import com.hp.soap.handlerAPI.DiscoveryFactory;
import com.hp.soap.handlerAPI.HandlerConfig;
import com.hp.soap.handlerAPI.HandlerInitializationException;
import com.hp.soap.handlerAPI.UnknownURLException;
import com.hp.soap.handlerAPI.XMLStringHandler;

public class URLHandler extends XMLStringHandler implements Discoverable
{
    private static HandlerConfig mHandlerConfig = null;

    public String doRequest(String soapXML, String URLRemainer)
    {
    	return URLMessage.makeResponse(URLRemainer);
    }

    public HandlerConfig getHandlerConfig()
    {
        return mHandlerConfig;
    }

    public DiscoverableDescription getDiscoverableDescription(String url, DiscoveryFactory discoveryFactory) throws UnknownURLException
    {
        return new Disco();
    }

    public void setRegisteredURLFragment(String fragment) { }

	public void init(HandlerConfig config) throws HandlerInitializationException
	{
		super.init(config);
		mHandlerConfig = config;
	}
}
