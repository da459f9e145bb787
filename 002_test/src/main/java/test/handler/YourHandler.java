/*
 * Handler that returns an empty string for every request.
 */
package test.handler;

import com.hp.soap.handlerAPI.XMLStringHandler;

public class YourHandler extends XMLStringHandler
{
    public String doRequest(String soapXML, String remainer)
    {
        return "";
    }
}
