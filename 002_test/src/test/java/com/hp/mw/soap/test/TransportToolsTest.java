/*
 * Starts one in-process HTTP server on a free localhost port before all tests, then runs each
 * tool's main method against it while capturing standard output as UTF-8. The server's single
 * handler stores the method, the Content-type header and the body of the latest request in the
 * shared field posted. It answers with text/plain: TEXT for /text, two fixed lines otherwise, and
 * status 404 for /missing. posted is overwritten by each request, so each test checks it right
 * after its own call.
 */
package com.hp.mw.soap.test;

import static org.junit.Assert.*;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;

import org.junit.*;

import test.tool.Text2String;

/**
 * SendGetTest, SendPostTest and Text2String against a server on localhost.
 */
public class TransportToolsTest
{
	static HttpServer server;
	static String base;
	static String posted;
	/**
	 * Holds quotes, a CRLF, a lone LF and a backslash, so the text2String check sees each escape
	 * Text2String writes.
	 */
	static final String TEXT = "say \"hi\"\r\nto\nC:\\";

	@BeforeClass
	public static void start() throws IOException
	{
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException
			{
				ByteArrayOutputStream in = new ByteArrayOutputStream();
				InputStream is = x.getRequestBody();
				int c;
				while ((c = is.read()) != -1) in.write(c);
				// getFirst yields null when the header is absent, which shows as the word null in
				// posted.
				posted = x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-type") + " " + in.toString("UTF-8");
				byte[] reply = (x.getRequestURI().getPath().equals("/text") ? TEXT : "reply line 1\nline 2").getBytes("UTF-8");
				x.getResponseHeaders().set("Content-Type", "text/plain");
				x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
				x.getResponseBody().write(reply);
				x.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	private static String run(String className, String[] args) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush with UTF-8 so the bytes decoded on return match what main printed; the finally
		// block restores System.out even when main throws.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try
		{
			Class.forName(className).getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { args });
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void sendGet() throws Exception
	{
		String out = run("com.hp.mw.soap.test.SendGetTest", new String[] { base + "/get" });
		// CRLF is folded to LF so the expected text holds whatever line separator the tool
		// printed.
		assertEquals("SendGetTest: main:\nTYPE:text/plain\nCODE:200\nMESSAGE:\nOK\nreply line 1\nline 2\n", out.replaceAll("\r\n", "\n"));
		assertEquals("GET text/plain ", posted);

		// a reply other than 200 ends the program with status 1
		Process p = new ProcessBuilder(new String[] { System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"com.hp.mw.soap.test.SendGetTest", base + "/missing" }).redirectErrorStream(true).start();
		// Standard error is merged into this stream, and only the last line is kept, since that
		// line carries the error message.
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line, last = null;
		while ((line = r.readLine()) != null) last = line;
		assertEquals(1, p.waitFor());
		assertEquals("Unable to connect to " + base + "/missing. (http error code: 404).", last);
	}

	@Test
	public void sendPost() throws Exception
	{
		File f = File.createTempFile("post", ".xml");
		Writer w = new FileWriter(f);
		w.write("<SOAP-ENV:Envelope/>\n");
		w.close();
		String out = run("com.hp.mw.soap.test.SendPostTest", new String[] { base + "/inbox", f.getPath() });
		f.delete();
		// the file's text arrives as the body
		assertEquals("POST text/xml <SOAP-ENV:Envelope/>\n", posted);
		assertTrue(out, out.endsWith("reply line 1\nline 2" + System.getProperty("line.separator")));
	}

	@Test
	public void text2String() throws Exception
	{
		String out = run("test.tool.Text2String", new String[] { base + "/text" });
		assertEquals("\"say \\\"hi\\\"\" + CRLF +\r\n\"to\" + LF +\r\n\"C:\\\\\";", out.trim());
		PrintStream old = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		// With the /? argument Text2String must print nothing to standard output and its usage to
		// standard error, which is captured here and restored afterwards.
		try { assertEquals("", run("test.tool.Text2String", new String[] { "/?" })); } finally { System.setErr(old); }
		assertTrue(err.toString().startsWith("Usage: java Text2String [url]"));
	}
}
