package test.handler;

import com.hp.soap.HandlerException;
import com.hp.soap.handlerAPI.MalformedMIMEFault;
import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 * Handler that throws a MalformedMIMEFault with a specified detail string.
 */
public class MalformedMIMEFaultHandler extends XMLStringHandler
{
	/**
	 * Public and non-final, so callers can change the detail that every later request throws.
	 */
	public static String DETAIL = "test detail";
	
	/**
	 * Simply throws a MalformedMIMEFault with the above detail string.
	 */
	public String doRequest(String requestXML, String urlRemainder)
		throws HandlerException
	{
		throw new MalformedMIMEFault(DETAIL);
	}
}
