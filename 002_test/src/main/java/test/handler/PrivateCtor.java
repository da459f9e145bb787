/*
 * A handler whose only constructor is private; doRequest returns an empty string and doNothing has
 * no body.
 */
package test.handler;

import com.hp.soap.handlerAPI.XMLStringHandler;

public class PrivateCtor extends XMLStringHandler
{
	private PrivateCtor()
	{}
	
	public void doNothing()
	{}
	
	public String doRequest(String requestXML, String urlRemainder)
	{
		return "";
	}
}
