/*
 * Drives InternalRouter directly with dummy servlet requests and responses, no servlet container
 * needed. One test runs AdminClient's main and then posts AdminClient's own add-handler and call
 * requests; the other posts hand-made requests for an unknown path, a class that cannot be loaded
 * and a method the handler lacks.
 */
package test.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.soap.servlet.InternalRouter;
import com.hp.soap.xml.SoapWrapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import javax.servlet.ServletConfig;

import org.junit.Test;

import test.tool.DummyHttpServletRequest;
import test.tool.DummyHttpServletResponse;
import test.tool.DummyServletOutputStream;

/**
 * AdminClient through InternalRouter: a handler registered at run time through /admin, then called.
 */
public class AdminClientTest
{
	/**
	 * The anonymous subclass returns a null ServletConfig so init runs without a container; each
	 * call gives a new router with its own registrations.
	 */
	static InternalRouter makeRouter()
	{
		InternalRouter router = new InternalRouter()
		{
			public ServletConfig getServletConfig()
			{
				return null;
			}
		};
		router.init();
		return router;
	}

	/**
	 * Captures everything doPost writes into the dummy output stream and decodes it as UTF-8.
	 */
	static String post(InternalRouter router, DummyHttpServletRequest request) throws Exception
	{
		DummyHttpServletResponse response = new DummyHttpServletResponse();
		DummyServletOutputStream out = new DummyServletOutputStream();
		response.setOutputStream(out);
		router.doPost(request, response);
		return new String(out.toByteArray(), "UTF-8");
	}

	/** One of AdminClient's own requests. */
	private static DummyHttpServletRequest adminClientRequest(String maker) throws Exception
	{
		// The request makers are private static methods with no parameters, so reflection with
		// setAccessible is the only way to call them.
		Method method = AdminClient.class.getDeclaredMethod(maker, new Class[0]);
		method.setAccessible(true);
		return (DummyHttpServletRequest) method.invoke(null, new Object[0]);
	}

	private static DummyHttpServletRequest request(String path, String body)
	{
		// The path info selects the handler; the body is wrapped in a SOAP envelope by makePayload
		// and sent as text/xml.
		DummyHttpServletRequest request = new DummyHttpServletRequest();
		request.setPathInfo(path);
		request.setHeader("content-type", "text/xml");
		request.setPayload(SoapWrapper.makePayload(body).getBytes());
		return request;
	}

	@Test
	public void addHandlerThenCallIt() throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// With no arguments AdminClient only prints its closing line.
			AdminClient.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		assertEquals("program terminating", printed.toString().trim());

		InternalRouter router = makeRouter();
		// A successful registration answers with an empty SOAP body.
		String added = post(router, adminClientRequest("makeAddHandlerSoapRequest"));
		assertTrue(added, added.endsWith("<SOAP:Body></SOAP:Body></SOAP:Envelope>"));
		// The handler registered through /admin now answers on this router and upper-cases its
		// argument.
		String reply = post(router, adminClientRequest("makeStringUtilSoapRequest"));
		assertTrue(reply, reply.indexOf("<SOAP:Body><toUpperResponse>HELLO</toUpperResponse></SOAP:Body>") > 0);
	}

	@Test
	public void unknownPathAndClass() throws Exception
	{
		InternalRouter router = makeRouter();
		// An unregistered path gets a plain text answer, not a SOAP fault.
		assertEquals("Not Found: /NoSuchHandler", post(router, request("/NoSuchHandler", "<toUpper>x</toUpper>")));
		String fault = post(router, request("/admin",
			"<addHandler><url>/NoSuchHandler</url><class>examples.NoSuchHandler</class></addHandler>"));
		// A class that cannot be loaded is a client fault, with the ClassNotFoundException in its
		// text.
		assertTrue(fault, fault.indexOf("<faultcode>SOAP:Client</faultcode>") > 0
			&& fault.indexOf("ClassNotFoundException: examples.NoSuchHandler") > 0);
		// The failed registration left the path unregistered.
		assertEquals("Not Found: /NoSuchHandler", post(router, request("/NoSuchHandler", "<toUpper>x</toUpper>")));
		// an unknown method element in the registered handler
		post(router, request("/admin", "<addHandler><url>/Upper</url><class>examples.StringUtilHandler</class></addHandler>"));
		fault = post(router, request("/Upper", "<toLower>X</toLower>"));
		// A body element naming a method the handler does not have gives a client fault beginning
		// "Method not found".
		assertTrue(fault, fault.indexOf("<faultcode>SOAP:Client</faultcode><faultstring>ClientFault</faultstring><detail>Method not found") > 0);
	}
}
