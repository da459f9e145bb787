package test.handler;

import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 *
 * This handler bypasses the SOAP serialization stuff and throws a NullPointerException
 *
 */
public class ThrowError extends XMLStringHandler
{
    public String doRequest(String xml, String url)
    {
        throw new NullPointerException();
    }
}
