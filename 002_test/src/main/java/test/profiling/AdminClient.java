/*
 * Drives the internal SOAP router in-process without a servlet container. It first posts an
 * addHandler request to the /admin path, then posts a toUpper call to the path that request
 * registered. Both requests are dummy servlet requests carrying a complete SOAP envelope as their
 * payload, and each reply goes into its own dummy output stream. The two posts must run in this
 * order, because /SuperHandler exists only after the first call has added it.
 */
package test.profiling;

import com.hp.soap.servlet.InternalRouter;

import javax.servlet.ServletConfig;

import test.tool.DummyHttpServletRequest;
import test.tool.DummyHttpServletResponse;
import test.tool.DummyServletOutputStream;

public class AdminClient
{

	public static void main (String [] args)
		throws Exception
	{
		// getServletConfig is overridden to return null because no container supplies a config
		// here; init must run before any doPost.
		InternalRouter router = new InternalRouter()
		{
			public ServletConfig getServletConfig()
			{
				return null;
			}
		};
		router.init();
		
		DummyHttpServletRequest request = makeAddHandlerSoapRequest();
		DummyHttpServletResponse response = makeEmptySoapResponse();
		
		// first call the add handler method so that we can call the standard method
		router.doPost(request, response);
		
		// now call the newly added handler
		request = makeStringUtilSoapRequest();
		// The second call gets a new response object and output stream of its own rather than the
		// one the admin call wrote to.
		response = makeEmptySoapResponse();
		router.doPost(request, response);
		
		System.out.println("program terminating");
	}




	// --------------------------- TEST DATA -------------------------------------



 	private static DummyHttpServletRequest makeAddHandlerSoapRequest () throws Exception
 	{
 		String path = "/admin";		
 		// The addHandler body maps the URL /SuperHandler to the class examples.StringUtilHandler;
 		// the second request posts to that same path.
 		String soapEnvelope = "<SOAP:Body><addHandler><url>/SuperHandler</url><class>examples.StringUtilHandler</class></addHandler></SOAP:Body>"; 		

 		soapEnvelope =
 			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
 				"<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
 			+ soapEnvelope
 			+ "</SOAP:Envelope>";
 			

 
 		DummyHttpServletRequest request = new DummyHttpServletRequest();
 		request.setPathInfo(path);
 		request.setHeader("soapAction", "arbitrary");
 		request.setHeader("content-type", "text/xml");
 		// The header carries the envelope's character count; this matches the payload byte count
 		// because the envelope text is plain ASCII.
 		request.setHeader("content-length", "" + soapEnvelope.length());
 		request.setServerName("www.soap-test.example");
 		request.setServerPort(8089);
 		request.setMethod("POST");
 		request.setPayload(soapEnvelope.getBytes());
 		// The request URI is the path prefixed with /servlet, here /servlet/admin.
 		request.setRequestURI(new StringBuffer()
 			.append("/servlet")
 			.append(path)
 			.toString());		
 		return request;	
 	}

	private static DummyHttpServletResponse makeEmptySoapResponse()
	{
		DummyHttpServletResponse response = new DummyHttpServletResponse();
		DummyServletOutputStream outputStream = new DummyServletOutputStream();
		response.setOutputStream(outputStream);
		return response;
	}	

 	private static DummyHttpServletRequest makeStringUtilSoapRequest () throws Exception
 	{
 		String path = "/SuperHandler";		
 		// A toUpper call carrying the text hello, sent to the handler registered by the first
 		// request.
 		String soapEnvelope = "<SOAP:Body><toUpper>hello</toUpper></SOAP:Body>"; 		

 		soapEnvelope =
 			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
 				"<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
 			+ soapEnvelope
 			+ "</SOAP:Envelope>";
 			

 
 		DummyHttpServletRequest request = new DummyHttpServletRequest();
 		request.setPathInfo(path);
 		request.setHeader("soapAction", "arbitrary");
 		request.setHeader("content-type", "text/xml");
 		request.setHeader("content-length", "" + soapEnvelope.length());
 		request.setServerName("www.soap-test.example");
 		request.setServerPort(8089);
 		request.setMethod("POST");
 		request.setPayload(soapEnvelope.getBytes());
 		request.setRequestURI(new StringBuffer()
 			.append("/servlet")
 			.append(path)
 			.toString());		
 		return request;	
 	}

}
