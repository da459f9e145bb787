package test.handler;

import com.hp.soap.handlerAPI.XMLStringHandler;

/**
 * A Handler that returns malformed XML.
 */
public class InvalidXML extends XMLStringHandler
{
	public String doRequest(String requestXML, String urlRemainder)
	{
		// The start and end tags differ, so an XML parser rejects this response.
		return "<abc>junk</xyz>"; 
	}
}
