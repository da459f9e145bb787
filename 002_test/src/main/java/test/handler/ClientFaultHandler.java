/*
 * Answers every request by throwing a RuntimeException whose message is DETAIL and rethrowing it
 * wrapped in a ClientFault, so the caller gets a client fault caused by that exception.
 */
package test.handler;

import com.hp.soap.HandlerException;
import com.hp.soap.handlerAPI.ClientFault;
import com.hp.soap.handlerAPI.XMLStringHandler;

public class ClientFaultHandler extends XMLStringHandler
{
	public static final String DETAIL = "this is a test detail";
	public ClientFaultHandler()
	{
		super();
	}

	public String doRequest(String requestXML, String urlRemainder) throws HandlerException
	{
		try
		{
			throwRuntimeException();
			return null;
		}
		catch (Throwable t)
		{
			throw new ClientFault(t);
		}
	}
	
	public void throwRuntimeException()
	{
		throw new RuntimeException(DETAIL);
	}
}
