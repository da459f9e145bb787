package test.handler;

import com.hp.soap.handlerAPI.UnknownURLException;
import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 *
 * This handler always blows up by throwing an UnknownURLException
 *
 */
public class UnknownURL extends XMLStringHandler
{
    public String doRequest(String soapXML, String urlRemainer) throws UnknownURLException
    {
       throw new UnknownURLException();
    }
}
