/*
 * Drives the SOAP server through three entry points: Soap.sendAndGetTestResponse and its
 * WithRemainder form, which feed a raw HTTP request to a named handler class; Server talking over
 * port 9080 to a server thread; and Server launching a separate server process. Raw requests are
 * built by request from Headers plus a payload, with call wrapping an RPC body through
 * Soap.makePayload. check asserts that every expected substring occurs somewhere in the reply. The
 * socket tests share the file SoapServer.log: each deletes it first and then reads its last entry
 * through FileLogger.
 */
package com.hp.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.soap.config.HandlerMap;
import com.hp.soap.log.FileLogger;
import com.hp.soap.util.FileIO;
import com.hp.soap.util.HTTPResponse;

import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import test.tool.Server;
import test.tool.Soap;

/**
 * The SOAP server as its callers join it: test.tool.Soap over a DummySocket, test.tool.Server over a
 * real socket (port 9080, fixed by Server) as a thread and as a separate process.
 */
public class SoapServerTest
{
	/**
	 * Declarations for the m, xsi, xsd and SOAP-ENC prefixes, placed on each RPC method element so
	 * the XML built by arg and array can use those prefixes.
	 */
	private static final String NS = " xmlns:m=\"urn:t\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
		+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\"";

	/** A request for path with the payload, built as test.tool.Soap builds its own. */
	private static String request(String path, String contentType, String soapAction, String payload) throws Exception
	{
		Headers headers = new Headers();
		headers.setRequestLine(path);
		headers.setHeader("content-type:" + contentType);
		headers.setHeader("content-length", "" + payload.getBytes("UTF-8").length);
		headers.setHeader("SOAPAction", soapAction);
		// The header text comes from Headers' toString; the added CRLF sits between it and the
		// payload.
		return headers + "\r\n" + payload;
	}

	/** An RPC call of method with the arguments (their XML). */
	private static String call(String method, String args) throws Exception
	{
		// Example: call("EchoInt", arg("xsd:int", "42")) posts to /test with SOAPAction
		// "urn:t#EchoInt" and a body of m:EchoInt holding <a xsi:type="xsd:int">42</a>, wrapped by
		// Soap.makePayload.
		return request("/test", "text/xml", "\"urn:t#" + method + "\"",
			Soap.makePayload("<m:" + method + NS + ">" + args + "</m:" + method + ">"));
	}

	private static String arg(String type, String value)
	{
		return "<a xsi:type=\"" + type + "\">" + value + "</a>";
	}

	private static String array(String name, String arrayType, String items)
	{
		// arrayType gives item type and size, for example xsd:int[3] for three ints or
		// xsd:int[][2] for two int arrays.
		return "<" + name + " xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"" + arrayType + "\">" + items + "</" + name + ">";
	}

	private static void check(String name, String reply, String[] expected)
	{
		for (int i = 0; i < expected.length; i++)
		{
			// A plain substring search, so the expected strings can appear in any order, and the
			// whole reply is shown on failure.
			assertTrue(name + " lacks " + expected[i] + ":\n" + reply, reply.indexOf(expected[i]) >= 0);
		}
	}

	@Test
	public void handlersAnswerOrFault() throws Exception
	{
		// One request shared by most rows, which differ only in the handler class named.
		String plain = request("/test", "text/xml", "\"aNameSpace#getURL\"", Soap.makePayload("<m:x xmlns:m=\"urn:x\"/>"));
		Object[][] cases = {
			{"URLHandler", Soap.makeURLHandlerRequst(), new String[] {"HTTP/1.0 200 OK",
				"<SOAP:Body><m:getURLResponse xmlns:m=\"aNameSpace\"/></SOAP:Body>"}},
			{"YourHandler", plain, new String[] {"HTTP/1.0 200 OK", "<SOAP:Body></SOAP:Body>"}},
			{"Sleep", plain, new String[] {"200 OK", "<m:sleepResponse xmlns:m=\"aNamespace\"></m:sleepResponse></SOAP:Body>"}},
			{"ClientFaultHandler", plain, new String[] {"HTTP/1.0 500", "<faultcode>SOAP:Client</faultcode>",
				"<detail>this is a test detail</detail>"}},
			{"ServerFaultHandler", plain, new String[] {"500", "SOAP:Server", "<detail>this is a test detail</detail>"}},
			{"RuntimeExceptionHandler", plain, new String[] {"500", "SOAP:Server", "<detail>test detail</detail>"}},
			{"ThrowError", plain, new String[] {"500", "SOAP:Server", "java.lang.NullPointerException"}},
			{"MalformedMIMEFaultHandler", plain, new String[] {"500", "SOAP:Client", "<detail>test detail</detail>"}},
			{"InvalidXML", plain, new String[] {"500", "SOAP:Server", "well-formed"}},
			{"DoubleFault", plain, new String[] {"500", "<SOAP:Body><SOAP:Fault><faultcode>SOAP:Client</faultcode>"
				+ "<faultstring>something</faultstring></SOAP:Fault><SOAP:Fault>"}},
			{"PrivateCtor", plain, new String[] {"500", "SOAP:Server", "PrivateCtor"}},
			{"IntegrationHandler", plain, new String[] {"500", "SOAP:Server", "kickoffScript"}},
			{"UnknownURL", plain, new String[] {"HTTP/1.0 404 Not Found"}},
			{"URLHandler", request("/test", "text/xml", "", "<no/xml"), new String[] {"500", "SOAP:Client"}},
		};
		for (int i = 0; i < cases.length; i++)
		{
			// Column one is a simple class name in test.handler, column two the raw request, and
			// column three the substrings the reply must hold.
			String handler = "test.handler." + cases[i][0];
			check(handler, Soap.sendAndGetTestResponse((String) cases[i][1], handler), (String[]) cases[i][2]);
		}
		// The one-argument form names no handler class, and for /test this is expected to give
		// 404.
		check("unmapped path", Soap.sendAndGetTestResponse(plain), new String[] {"HTTP/1.0 404 Not Found"});
	}

	@Test
	public void rpcOnPlainClasses() throws Exception
	{
		// A Point3D struct typed in the m namespace with int fields x=1, y=2, z=3; the reply must
		// carry z with 3.
		String point = "<p xsi:type=\"m:Point3D\"><x xsi:type=\"xsd:int\">1</x><y xsi:type=\"xsd:int\">2</y><z xsi:type=\"xsd:int\">3</z></p>";
		String items = arg("xsd:int", "1") + arg("xsd:int", "2") + arg("xsd:int", "3");
		// Three ints 1, 2 and 3, so sumOfInts must return 6.
		String ints = array("a", "xsd:int[3]", items);
		// Each row holds a target, a request, then one or more expected substrings. The
		// PrimitiveType rows run in order: setField stores 7 and the next row's getShortField1
		// reads it back, so those two rows can't be swapped.
		String[][] cases = {
			{"EchoService", call("EchoInt", arg("xsd:int", "42")), "<m:EchoIntResponse", ">42</return>"},
			{"EchoService", call("EchoString", arg("xsd:string", "hi &amp; bye")), ">hi &amp; bye</return>", "200 OK"},
			{"PrimitiveType", call("setField", arg("xsd:short", "7")), "<m:setFieldResponse", "200 OK"},
			{"PrimitiveType", call("getShortField1", ""), ">7</return>", "200 OK"},
			{"PrimitiveType", call("throwException", ""), "SOAP:Server", "throwing exception from PrimitiveType.throwException()"},
			{"ArrayType", call("sumOfInts", ints), ">6</return>"},
			{"EchoArray2D", call("echoInt2D", array("a", "xsd:int[][2]", array("i", "xsd:int[3]", items) + array("i", "xsd:int[3]", items))),
				"SOAP-ENC:arrayType=\"xsd:int[][2]\"", ">3</item></item></return>"},
			{"Call", call("call", ints), "call(int [] arrayOfInt)"},
			{"Call", call("call", array("a", "xsd:string[1]", arg("xsd:string", "s"))), "SOAP:Server", "[Ljava.lang.Object;"},
			{"RPCTarget", call("toUpper", arg("xsd:string", "abc") + arg("xsd:int", "1")), ">aBC</return>", "200 OK"},
			{"StructRPCTarget", call("setAndGetPoint3D", point), "<z", ">3</z>", "200 OK"},
			{"StructRPCTarget", call("getNestedPoint3D", ""), "<return", "200 OK"},
			{"Call", call("call", arg("xsd:int", "1") + arg("xsd:int", "2")), "call(int int1, int int2)"},
			{"Call", call("call", arg("xsd:short", "1") + arg("xsd:short", "2")), "call(int int1, int int2)"},
			{"Call", call("call", arg("xsd:int", "1") + arg("xsd:double", "2")), "call(int int1, Double double1)"},
			{"Call", call("call", "<a xsi:nil=\"true\"/><a xsi:nil=\"true\"/>"), "call(Integer i1, Integer i2)"},
			{"Call", call("call", "<d xsi:type=\"m:Dad\"><name>x</name></d>"), "call(Dad dad)"},
			{"Call", call("call", "<d xsi:type=\"m:GrandDad\"><name>x</name></d>"), "call(GrandDad gd)"},
			{"Hello", call("PrivateHelloMethod", arg("xsd:string", "x")), "SOAP:Client", "PrivateHelloMethod"},
			{"HashtableTarget", call("countSize", "<h/>"), "SOAP:Server", "Hashtable"},
			{"UnsupportedMethods", call("unsupportedParams", "<h/>"), "SOAP:Server"},
			{"java.lang.Integer", call("hashCode", ""), "SOAP:Server", "no public constructor"},
		};
		for (int i = 0; i < cases.length; i++)
		{
			// A name without a dot is looked up in test.handler, a name with a dot such as
			// java.lang.Integer is used as is, and Call is then replaced by
			// test.unit.resolver.Call.
			String target = (cases[i][0].indexOf('.') < 0) ? "test.handler." + cases[i][0] : cases[i][0];
			target = cases[i][0].equals("Call") ? "test.unit.resolver.Call" : target;
			// Expected substrings start at column three; a row of four entries yields two.
			String[] expected = new String[cases[i].length - 2];
			System.arraycopy(cases[i], 2, expected, 0, expected.length);
			// The row index goes into the label so the repeated Call and EchoService rows can be
			// told apart.
			check(target + " " + i, Soap.sendAndGetTestResponse(cases[i][1], target), expected);
		}
	}

	@Test
	public void exactAndWildcardMappings() throws Exception
	{
		// A POST to /test/a/b carrying a mustUnderstand header; the WithRemainder form hands the
		// handler the path below /test.
		String below = request("/test/a/b", "text/xml", "", "<?xml version=\"1.0\"?>" + Soap.wrapWithEnvelope(
			Soap.makeHeader("SOAP:mustUnderstand=\"1\"", "<h:t xmlns:h=\"urn:h\">1</h:t>") + Soap.wrapWithBody("<m:x xmlns:m=\"urn:x\">y</m:x>")));
		check("/test/*", Soap.sendAndGetTestResponseWithRemainder(below, "test.handler.SoapRequestHandler"), new String[] {"200 OK",
			"<SOAP:Header><h:t xmlns:h=\"urn:h\">1</h:t></SOAP:Header><SOAP:Body><m:x xmlns:m=\"urn:x\">y</m:x></SOAP:Body>"});
		// SoapRequestHandler keeps the remainder in a static field, so this reads what the call
		// just above left there.
		assertEquals("a/b", test.handler.SoapRequestHandler.mURL);
		check("URLHandler /test/*", Soap.sendAndGetTestResponseWithRemainder(request("/test/a/b", "text/xml", "", Soap.makePayload(
			"<m:getURL xmlns:m=\"someURI\"/>")), "test.handler.URLHandler"), new String[] {"<m:getURLResponse xmlns:m=\"aNameSpace\">a/b</m:getURLResponse>"});
		// Without the remainder form, the same path below /test gets 404.
		check("/test", Soap.sendAndGetTestResponse(below, "test.handler.SoapRequestHandler"), new String[] {"404"});
		check("GET", Soap.sendAndGetTestResponseWithRemainder(below.replaceFirst("POST", "GET"),
			"test.handler.DiscoverableSoapRequestHandler"), new String[] {"404"});
		// Also a static field, set by the GET call just above even though that call answered 404.
		assertEquals("/test", test.handler.DiscoverableSoapRequestHandler.mURLFragment);
		check("GET, no WSDL", Soap.sendAndGetTestResponse(call("countSize", "<h/>").replaceFirst("POST", "GET"),
			"test.handler.HashtableTarget"), new String[] {"HTTP/1.0 404 Not Found"});
		HandlerMap map = new HandlerMap();
		map.addHandler("/test", "exact");
		map.addHandler("/test/*", "below");
		map.addHandler("/test/a/*", "deeper");
		String[][] cases = {{"/test", "exact", ""}, {"/test/x", "below", "x"}, {"/test/a/b/c", "deeper", "b/c"}, {"/test/a", "deeper", ""}};
		for (int i = 0; i < cases.length; i++)
		{
			HandlerMap.Match match = map.getHandler(cases[i][0]);
			assertEquals(cases[i][1], match.className);
			assertEquals(cases[i][2], match.remainder);
		}
		assertEquals(null, map.getHandler("/testing"));
	}

	@Test
	public void mimeRequestWithReferencedPart() throws Exception
	{
		// The SOAP part refers to the second part as cid:part2, which matches the Content-ID
		// <part2> without its angle brackets; the é makes the byte count differ from the char
		// count.
		String message = "--BOUND\r\nContent-Type: text/xml\r\n\r\n"
			+ Soap.makePayload("<m:getReference xmlns:m=\"urn:m\"><ref href=\"cid:part2\"/></m:getReference>")
			+ "\r\n--BOUND\r\nContent-Type: text/plain\r\nContent-ID: <part2>\r\n\r\n<greeting>h\u00e9llo</greeting>\r\n--BOUND--\r\n";
		String type = "multipart/related; type=\"text/xml\"; boundary=\"BOUND\"";
		check("getReference", Soap.sendAndGetTestResponse(request("/test", type, "\"urn:m#getReference\"", message),
			"test.handler.MIMEURLHandler"), new String[] {"200 OK", "<m:getURLResponse xmlns:m=\"aNameSpace\"><greeting>h\u00e9llo</greeting>"});
		// Renaming the Content-ID leaves cid:part2 unresolved, and the reply must be a client
		// fault naming it.
		check("missing part", Soap.sendAndGetTestResponse(request("/test", type, "\"urn:m#getReference\"",
			message.replaceFirst("part2>", "other>")), "test.handler.MIMEURLHandler"), new String[] {"500", "SOAP:Client", "cid:part2"});
	}

	/**
	 * Polls at most 100 times, 100 ms apart (about 10 s), until the last log entry ends with end;
	 * the final assert fails with that entry as its message if it never does.
	 */
	private static void waitForLog(String end) throws Exception
	{
		FileLogger log = new FileLogger();
		for (int i = 0; (i < 100) && ((log.getLastEntry() == null) || !log.getLastEntry().endsWith(end)); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(log.getLastEntry(), log.getLastEntry().endsWith(end));
	}

	private static HTTPResponse send(Server server, String method, String path, String payload) throws Exception
	{
		server.setURL(new URL("http://localhost:9080" + path));
		server.setHeader("SOAPAction", "\"\"");
		byte[] bytes = payload.getBytes("UTF-8");
		String headers = server.makeHTTPHeaders(bytes.length);
		// For GET the headers made for the payload are replaced by a bare request line, while the
		// bytes are still passed.
		return server.sendHTTPMessage(method.equals("POST") ? headers : "GET " + path + " HTTP/1.0\r\n\r\n", bytes);
	}

	@Test
	public void serverThreadOverSocket() throws Exception
	{
		// Deleting the log makes waitForLog see only entries from this run.
		new FileIO("SoapServer.log").delete();
		HandlerMap map = new HandlerMap();
		map.addHandler("/rpc/echo", "test.handler.EchoService");
		map.addHandler("/url/*", "test.handler.URLHandler");
		map.addHandler("/stop", "test.handler.StopServerHandler");
		Server server = new Server();
		server.setHandlerMap(map);
		server.startServerThread();
		waitForLog("SOAP server started on port 9080.");
		HTTPResponse reply = send(server, "POST", "/rpc/echo", Soap.makePayload("<m:EchoString" + NS + ">" + arg("xsd:string", "thread") + "</m:EchoString>"));
		assertEquals(200, reply.getStatusCode());
		check("echo", reply.getContentsAsString(), new String[] {">thread</return>"});
		reply = send(server, "GET", "/url/x", "");
		check("disco", reply.getContentsAsString(), new String[] {"<disco:discovery"});
		// A GET on an RPC mapping answers 200, unlike the GET to HashtableTarget in
		// exactAndWildcardMappings.
		assertEquals(200, send(server, "GET", "/rpc/echo", "").getStatusCode());
		assertEquals(0, server.getExitStatus());
		// After the stop request is answered, join waits up to 2 s for the server thread before
		// the log is checked for the exit line.
		assertEquals(200, send(server, "POST", "/stop", Soap.makePayload("")).getStatusCode());
		server.getServerThread().join(2000);
		assertTrue(new FileLogger().getLastEntry().indexOf("SOAP server exiting on port 9080") >= 0);
		server.stopServer();
	}

	@Test
	public void finishedPollWaitsForTheFirstEntry() throws Exception
	{
		new FileIO("SoapServer.log").delete();
		// The exit entry is written 300 ms after the log was emptied, so
		// isSoapServerProcessFinished has to keep polling until it appears rather than answer from
		// an empty log.
		CompletableFuture.runAsync(() -> new FileLogger().writeEntry("SOAP server exiting on port 9080 with status 0."),
			CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS));
		assertTrue(Server.isSoapServerProcessFinished());
	}

	@Test
	public void serverProcessWithShippedConfiguration() throws Exception
	{
		new FileIO("SoapServer.log").delete();
		Server server = new Server();
		// With null arguments the process runs on its shipped configuration, which this test needs
		// to map /rpc/echo and /stop.
		server.startServerProc(null, null);
		try
		{
			HTTPResponse reply = send(server, "POST", "/rpc/echo", Soap.makePayload("<m:EchoInt" + NS + ">" + arg("xsd:int", "9") + "</m:EchoInt>"));
			check("echo", reply.getContentsAsString(), new String[] {">9</return>"});
			send(server, "POST", "/stop", Soap.makePayload(""));
			// Waits for the process to end before checking the log and the exit value; the finally
			// block stops the server even when an assertion fails.
			server.waitForServerProc();
			assertTrue(Server.isSoapServerProcessFinished());
			assertEquals(0, server.getServerProcess().exitValue());
		}
		finally
		{
			server.stopServer();
		}
	}
}
