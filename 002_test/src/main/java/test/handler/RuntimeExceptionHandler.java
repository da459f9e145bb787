package test.handler;

import com.hp.soap.HandlerException;
import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 *
 * This handler throws a RuntimeException with the (static) field DETAIL as the faultdetail
 *
 */
public class RuntimeExceptionHandler extends XMLStringHandler
{
    public static String  DETAIL = "test detail";


    public String doRequest(String soap, String remainder) throws HandlerException
    {
        throw new RuntimeException ( DETAIL);
    }
}
