package test.handler;

import com.hp.soap.SoapFault;
import com.hp.soap.handlerAPI.XMLStringHandler;
import com.hp.soap.xml.SoapWrapper;

/**
 * A Handler whose body contains the same SOAP fault twice.
 */
public class DoubleFault extends XMLStringHandler
{
	public String doRequest(String requestXML, String urlRemainder)
	{
		String fault = new SoapFault("Client", "something").toString(); 
		// The fault string is joined to itself, so the body holds two identical fault elements.
		return SoapWrapper.wrapWithBody(fault+fault);
	}
}
