package test.handler;

import com.hp.soap.handlerAPI.XMLStringHandler;
import com.hp.soap.xml.SoapWrapper;

/**
 *
 * This handler bypasses the SOAP serialization stuff and returns a raw XML response
 *
 */
public class Sleep extends XMLStringHandler
{

    public String doRequest(String soapXML, String urlRemainer)
    {
		try
		{
			Thread.currentThread().sleep(2000);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
        return  SoapWrapper.wrapWithBody("<m:sleepResponse xmlns:m=\"aNamespace\"></m:sleepResponse>");
    }
}
