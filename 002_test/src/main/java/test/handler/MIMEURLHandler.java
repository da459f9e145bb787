package test.handler;

import com.hp.soap.handlerAPI.ClientFault;
import com.hp.soap.handlerAPI.MIME;
import com.hp.soap.handlerAPI.MIMEHandler;
import com.hp.soap.handlerAPI.MalformedMIMEFault;

import java.io.UnsupportedEncodingException;

/**
 * This handler fetches the reference given as an argument and returns
 * the contents. Uses the MIME message to resolve the reference.
 */
public class MIMEURLHandler extends MIMEHandler
{
	public static String CLASS_NAME = "test.handler.MIMEURLHandler";
	
	/**
	 * Returns the reference specified as an argument.
	 */
	public String doRequest(String bodyContent,
							String soapAction,
							MIME mime)
		throws ClientFault, MalformedMIMEFault
	{
		// Dispatch is by substring of soapAction, so getURL is checked first and wins if both names
		// appear. A null soapAction throws.
		if (soapAction.indexOf("getURL") >= 0)
		{
			return URLMessage.makeResponse(bodyContent);
		}
		else if (soapAction.indexOf("getReference") >= 0)
		{
			return getReference(bodyContent, mime);
		}
		else
		{
			throw new ClientFault("Method not found");
		}		
	}

	/**
	 * Obtain the reference within the body content and use the MIME message
	 * to obtain the contents indicated by the reference. This is 
	 * analogous to fetching a URL. The retrieved contents are then
	 * returned within the body of the SOAP message.
	 */
	private String getReference(String bodyContent, MIME mime)
		throws ClientFault, MalformedMIMEFault
	{
		int offset = bodyContent.indexOf("href=\"");
		if (offset < 0) throw new ClientFault("Missing href");
		// Skip the 6 characters of href=" so that offset points at the reference's first
		// character.
		offset += 6;
		// The reference runs up to the next double quote; for href="cid:a" it is cid:a.
		int endOffset = bodyContent.indexOf("\"", offset);
		if (endOffset < 0) throw new ClientFault("Unterminated href");
		String reference = bodyContent.substring(offset, endOffset); 

		// Fetch the MIMEPart based on the reference.
		mime.getMIMEPart(reference);

		// Return the contents of the referenced MIME part.
		byte[] contents = mime.getMIMEPart(reference).getContents();
		String string;
		try
		{
			// Contents are decoded as UTF-8, falling back to the platform default charset if that
			// encoding is unsupported.
			string = new String(contents, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			string = new String(contents);
		}
		return URLMessage.makeResponse(string);
	}
}
