package test.handler;

import com.hp.soap.HandlerException;
import com.hp.soap.handlerAPI.ServerFault;
import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 *
 * This handler throws a ServerFault with the (static) field DETAIL as the faultdetail
 *
 */
public class ServerFaultHandler extends XMLStringHandler
{
    public static final String  DETAIL = "this is a test detail";

    public String doRequest(String soapXML, String urlRemainer) throws HandlerException
    {
       throw new ServerFault ( DETAIL );
    }
}
