/*
 * Starts one SoapServer thread for the whole class, on a port found by opening and closing a
 * ServerSocket, with four handler paths. Each test points a SoapClient at sBase plus one of those
 * paths. Replies the real server doesn't give, such as redirects or a reply without an XML
 * declaration, come from canned, a one-shot socket server that writes a fixed reply. The tests
 * cover typed and untyped RPC calls, raw documents and MIME, faults and HTTP status errors,
 * declaration and encoding checks, the four interceptors in order, and a signed request checked
 * with the JDK XML signature API.
 */
package com.hp.soap.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.security.xml.soap.hpsoap.RequestMsgSignerIceptor;
import com.hp.soap.SoapServer;
import com.hp.soap.config.HandlerMap;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.util.Date;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.hp.soap.xml.SoapDOM;

/**
 * SoapClient against the project's SoapServer, run as a thread on a free port.
 */
public class SoapClientTest
{
	private static SoapServer sServer;
	private static String sBase;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Opening on port 0 and closing again yields a port number to hand to the server.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		HandlerMap map = new HandlerMap();
		map.addHandler("/rpc/echo", "test.handler.EchoService");
		map.addHandler("/rpc/array", "test.handler.EchoArrayTypes");
		map.addHandler("/mime", "test.handler.MIMEURLHandler");
		map.addHandler("/fault", "test.handler.ClientFaultHandler");
		sServer = new SoapServer();
		sServer.setHandlerMap(map);
		start(sServer, port);
		sBase = "http://localhost:" + port;
	}

	/** Starts the server on the port and waits until it accepts connections. */
	public static SoapServer start(SoapServer server, int port) throws Exception
	{
		server.setPort(port);
		server.start();
		// Tries up to 100 connects, 50 ms apart (about 5 s); the last failure is rethrown, so a
		// server that never listens fails the setup.
		for (int i = 0; i < 100; i++)
		{
			try
			{
				new Socket("localhost", port).close();
				break;
			}
			catch (Exception e)
			{
				if (i == 99)
					throw e;
				Thread.sleep(50);
			}
		}
		return server;
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		sServer.stopServer();
		// Waits up to 2 s for the server thread to end after it was told to stop.
		sServer.join(2000);
	}

	private static SoapClient client(String path) throws Exception
	{
		return new SoapClient(new URL(sBase + path));
	}

	private static Object echo(SoapClient client, String value, boolean[] typed) throws Exception
	{
		// typed is passed straight to invokeMethod; the tests use both null and {false}.
		return client.invokeMethod(String.class, "namespace", "EchoString", new Class[] {String.class}, new String[] {"arg1"}, new Object[] {value}, typed);
	}

	/** A server on a free port that answers one request with reply; the URL to reach it. */
	private static URL canned(final String reply) throws Exception
	{
		final ServerSocket server = new ServerSocket(0);
		new Thread()
		{
			public void run()
			{
				try
				{
					// Writes the reply before reading anything, then shuts down output so the
					// client sees end of stream; draining the input keeps the socket open until
					// the client closes its side.
					Socket s = server.accept();
					OutputStream out = s.getOutputStream();
					out.write(reply.getBytes("UTF-8"));
					s.shutdownOutput();
					InputStream in = s.getInputStream();
					while (in.read(new byte[1024]) > 0)
						;
					s.close();
					server.close();
				}
				catch (Exception e)
				{
				}
			}
		}.start();
		// Any path works, since the canned server never looks at the request.
		return new URL("http://localhost:" + server.getLocalPort() + "/x");
	}

	@Test
	public void invokeMethodTypedAndUntyped() throws Exception
	{
		SoapClient client = client("/rpc/echo");
		assertEquals("hello", echo(client, "hello", null));
		assertEquals("untyped", echo(client, "untyped", new boolean[] {false}));
		// With int.class as the result type, the value comes back boxed as an Integer.
		assertEquals(new Integer(-7), client.invokeMethod(int.class, "namespace", "EchoInt", new Class[] {int.class},
			new String[] {"arg1"}, new Object[] {new Integer(-7)}));
		// A date with milliseconds, so equality needs the round trip to keep them.
		Date date = new Date(1234567890123L);
		assertEquals(date, client.invokeMethod(Date.class, "namespace", "EchoDate", new Class[] {Date.class},
			new String[] {"arg1"}, new Object[] {date}));
		// /rpc/array maps to EchoArrayTypes; the three-element int array must come back with the
		// same length and last value.
		int[] ints = (int[]) client("/rpc/array").invokeMethod(int[].class, "namespace", "EchoInt", new Class[] {int[].class},
			new String[] {"arg1"}, new Object[] {new int[] {1, -1, 5}});
		assertEquals(3, ints.length);
		assertEquals(5, ints[2]);
	}

	@Test
	public void sendDocumentAndMIME() throws Exception
	{
		// The container declares xsi and xsd so the argument's xsi:type="xsd:string" resolves.
		String reply = client("/rpc/echo").sendDocument("<container xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><m:EchoString xmlns:m=\"namespace\">"
			+ "<arg1 xsi:type=\"xsd:string\">document</arg1></m:EchoString></container>");
		assertTrue(reply, reply.indexOf("EchoStringResponse") > 0 && reply.indexOf(">document<") > 0);

		SoapClient client = client("/mime");
		client.setSoapAction("getReference");
		// The boundary b1 matches the first argument to sendMIME; the reply must carry the text of
		// the part whose Content-ID matches cid:part2.
		String message = "--b1\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n<?xml version=\"1.0\"?>"
			+ "<E:Envelope xmlns:E=\"http://schemas.xmlsoap.org/soap/envelope/\"><E:Body>"
			+ "<m:get xmlns:m=\"urn:m\"><ref href=\"cid:part2\"/></m:get></E:Body></E:Envelope>\r\n"
			+ "--b1\r\nContent-Type: text/plain\r\nContent-ID: <part2>\r\n\r\nattached text\r\n--b1--\r\n";
		reply = client.sendMIME("b1", message);
		assertTrue(reply, reply.indexOf("attached text") > 0);
	}

	@Test
	public void faultAndStatus() throws Exception
	{
		try
		{
			client("/fault").sendDocument("<c><m:x xmlns:m=\"urn:x\"/></c>");
			fail("no fault");
		}
		catch (SoapException e)
		{
			// The exception message must carry both the Client fault code and the handler's detail
			// text.
			assertTrue(e.getMessage(), e.getMessage().indexOf("Client") >= 0 && e.getMessage().indexOf("this is a test detail") > 0);
		}
		// Each row gives a URL or a canned reply, then the exact exception message. Only the 302
		// row must come as RedirectException; the 307 gives a plain SoapException with its
		// Location in the message.
		String[][] cases = {
			{sBase + "/unmapped", null, "HTTP-Status 404"},
			{null, "HTTP/1.0 302 Found\r\nLocation: http://elsewhere/\r\n\r\n", "redirected to http://elsewhere/"},
			{null, "HTTP/1.0 307 Moved\r\nLocation: http://elsewhere/\r\n\r\n", "HTTP-Status 307, Location: http://elsewhere/"},
		};
		for (int i = 0; i < cases.length; i++)
		{
			try
			{
				new SoapClient(cases[i][0] != null ? new URL(cases[i][0]) : canned(cases[i][1])).sendDocument("<c><x/></c>");
				fail(cases[i][2]);
			}
			catch (SoapException e)
			{
				assertEquals(cases[i][2], e.getMessage());
				assertEquals(i == 1, e instanceof RedirectException);
			}
		}
	}

	@Test
	public void declarationAndEncodingChecks() throws Exception
	{
		SoapClient client = client("/rpc/echo");
		client.enableXmlDeclValidation(true);
		client.enableEncodingValidation(true);
		assertEquals("ok", echo(client, "ok", null));

		// Each row sets the expected declaration version and encoding, then the expected reply
		// encoding, then how the message must start. The server's reply passes version 1.0 but is
		// UTF-8, so each row fails on its one mismatching value.
		String[][] cases = {
			{"1.1", null, null, "XML DECL Vesion not correct"},
			{"1.0", "ISO-8859-1", null, "XML DECL Encoding not correct"},
			{null, null, "ISO-8859-1", "encoding is: UTF-8"},
		};
		for (int i = 0; i < cases.length; i++)
		{
			// A new client per row, so settings from the previous row don't carry over.
			client = client("/rpc/echo");
			client.enableXmlDeclValidation(cases[i][0], cases[i][1]);
			client.enableEncodingValidation(cases[i][2]);
			try
			{
				echo(client, "x", null);
				fail(cases[i][3]);
			}
			catch (SoapException e)
			{
				assertTrue(e.getMessage(), e.getMessage().startsWith(cases[i][3]));
			}
		}
		// A reply with no XML declaration must fail with exactly this message once declaration
		// checks are on.
		client = new SoapClient(canned("HTTP/1.0 200 OK\r\nContent-Type: text/xml\r\n\r\n"
			+ "<E:Envelope xmlns:E=\"http://schemas.xmlsoap.org/soap/envelope/\"><E:Body/></E:Envelope>"));
		client.enableXmlDeclValidation(true);
		try
		{
			client.sendDocument("<c><x/></c>");
			fail("no declaration");
		}
		catch (SoapException e)
		{
			assertEquals("XML DECL is missing", e.getMessage());
		}
	}

	@Test
	public void interceptorsApplied() throws Exception
	{
		// Traced order: x becomes x1 in the request document, then >x12< in the request bytes; the
		// server echoes it, the reply bytes turn it into >x123<, and the reply document appends 4.
		// Only this order yields x1234.
		SoapClient client = client("/rpc/echo");
		client.setRequestDocInterceptor(new RequestDocInterceptorIntf()
		{
			public Document transform(Document doc)
			{
				Node text = doc.getElementsByTagName("arg1").item(0).getFirstChild();
				text.setNodeValue(text.getNodeValue() + "1");
				return doc;
			}
		});
		client.setRequestMsgInterceptor(new RequestMsgInterceptorIntf()
		{
			public byte[] transform(byte[] msg)
			{
				return new String(msg).replaceAll(">x1<", ">x12<").getBytes();
			}
		});
		client.setReplyMsgInterceptor(new ReplyMsgInterceptorIntf()
		{
			public byte[] transform(byte[] msg)
			{
				return new String(msg).replaceAll(">x12<", ">x123<").getBytes();
			}
		});
		client.setReplyDocInterceptor(new ReplyDocInterceptorIntf()
		{
			public Document transform(Document doc)
			{
				Node text = doc.getElementsByTagName("return").item(0).getFirstChild();
				text.setNodeValue(text.getNodeValue() + "4");
				return doc;
			}
		});
		assertEquals("x1234", echo(client, "x", null));
	}

	@Test
	public void signedRequestValidates() throws Exception
	{
		// createTempFile reserves a name; deleting the empty file lets keytool create the keystore
		// there.
		File store = File.createTempFile("signer", ".p12");
		store.delete();
		Process keytool = Runtime.getRuntime().exec(new String[] {System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-alias", "signer", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=signer", "-keystore", store.getPath(),
			"-storetype", "PKCS12", "-storepass", "secret", "-keypass", "secret"});
		// An exit status of 0 means keytool created the key pair.
		assertEquals(0, keytool.waitFor());
		// These are JVM-wide system properties, so they stay set after this test.
		System.setProperty("soap.signer.keystore", store.getPath());
		System.setProperty("soap.signer.password", "secret");
		System.setProperty("soap.signer.alias", "signer");

		// A one-slot array lets the anonymous class hand back the signed bytes it sent.
		final byte[][] sent = new byte[1][];
		SoapClient client = client("/rpc/echo");
		client.setRequestMsgInterceptor(new RequestMsgInterceptorIntf()
		{
			public byte[] transform(byte[] msg) throws SoapException
			{
				return sent[0] = new RequestMsgSignerIceptor().transform(msg);
			}
		});
		// XML canonicalization refuses relative namespace URIs such as "namespace".
		assertEquals("signed", client.invokeMethod(String.class, "urn:echo", "EchoString", new Class[] {String.class},
			new String[] {"arg1"}, new Object[] {"signed"}));

		// Parses the bytes actually sent, takes the first Signature in the XML signature
		// namespace, and requires it to sit directly under Header.
		Element envelope = new SoapDOM(sent[0]).getRoot();
		Node signature = envelope.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		assertEquals("Header", signature.getParentNode().getLocalName());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new java.io.FileInputStream(store), "secret".toCharArray());
		// Validation uses the public key of the generated certificate and checks both the
		// signature value and the reference digests.
		DOMValidateContext context = new DOMValidateContext(keys.getCertificate("signer").getPublicKey(), signature);
		assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
		store.delete();
	}
}
