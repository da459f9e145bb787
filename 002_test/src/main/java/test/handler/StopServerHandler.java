package test.handler;

import com.hp.soap.SoapServer;
import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 *
 * This handler bypasses the SOAP serialization stuff and stops the server
 *
 */
public class StopServerHandler extends XMLStringHandler
{
    public String doRequest(String soapXML, String urlRemainer)
    {
        SoapServer.getSoapServer().stopServer();
        return "";
    }
}
