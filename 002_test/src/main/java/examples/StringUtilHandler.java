/*
 * Parses the request, accepts only a toUpper method element, and returns its upper-cased text
 * serialized inside a container element; anything else ends in a ClientFault.
 */
package examples;

import com.hp.soap.HandlerException;
import com.hp.soap.handlerAPI.ClientFault;
import com.hp.soap.handlerAPI.XMLStringHandler;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.XMLUtil;

import org.w3c.dom.Element;

/**
 * A raw XML handler: the method element <toUpper>text</toUpper> gives
 * <toUpperResponse>TEXT</toUpperResponse>.
 */
public class StringUtilHandler extends XMLStringHandler
{
	public String doRequest(String soapXML, String urlRemainder) throws HandlerException
	{
		Element method;
		try
		{
			method = new SoapDOM(soapXML).getRoot();
		}
		catch (Exception e)
		{
			throw new ClientFault(e);
		}
		// Compares the local name, so a prefixed m:toUpper matches too.
		if (!"toUpper".equals(XMLUtil.getLocalName(method)))
		{
			throw new ClientFault("Method not found");
		}
		// getTextContent joins the text of all descendants.
		Element response = XMLUtil.createElementWithTextNode("toUpperResponse", method.getTextContent().toUpperCase());
		return "<container>" + XMLUtil.elementToString(response) + "</container>";
	}
}
