/*
 * Each test starts a server thread on a free port, sends the same body through Client, joins the
 * thread, then checks both the request head the server recorded and what Client returned. The
 * cases cover status parsing, header lookup, encoding validation, the errors for bad replies and
 * failed connects, and closing a socket whose write fails. The https test installs a default
 * SSLContext whose key store is also its trust store, so a CONNECT tunnel and a direct TLS
 * connection both reach the same server.
 */
package com.hp.soap.client.util;

import static org.junit.Assert.*;

import com.hp.soap.client.SoapException;
import com.hp.soap.util.HTTPResponse;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.*;

import org.junit.Test;

/**
 * Client against a one-shot server on localhost: plain, through a proxy, and https directly or
 * through a CONNECT tunnel.
 */
public class ClientTest
{
	/**
	 * Encoded in the platform default charset, so the byte count may exceed the character count;
	 * requests always announce BODY.length bytes.
	 */
	static final byte[] BODY = "<a>\u00e9</a>".getBytes();

	/** Serves one connection: keeps the request head and body, writes the reply. */
	static class OneShot extends Thread
	{
		final ServerSocket server;
		final String reply;
		String head;
		byte[] body;

		/**
		 * The thread starts in the constructor, so callers must join it before reading head and
		 * body, which only this thread writes.
		 */
		OneShot(ServerSocket server, String reply) { this.server = server; this.reply = reply; start(); }

		public void run()
		{
			try
			{
				Socket s = server.accept();
				DataInputStream in = new DataInputStream(s.getInputStream());
				StringBuffer h = new StringBuffer();
				while (!h.toString().endsWith("\r\n\r\n")) h.append((char) in.read());
				head = h.toString();
				// The (?s) flag lets .* cross line breaks, so the digits after "Content-Length: "
				// are taken from anywhere in the head.
				String len = head.replaceAll("(?s).*Content-Length: (\\d+).*", "$1");
				body = new byte[Integer.parseInt(len)];
				in.readFully(body);
				// ISO-8859-1 turns each character of the reply string into exactly one byte.
				s.getOutputStream().write(reply.getBytes("ISO-8859-1"));
				s.close();
			}
			catch (IOException e) { e.printStackTrace(); }
		}
	}

	private HTTPResponse send(Client c) throws Exception
	{
		// The headers announce the body's byte length, which is what OneShot reads with readFully.
		return c.sendHTTPMessage(c.makeHTTPHeaders(BODY.length), BODY);
	}

	@Test(timeout = 60000)
	public void plainAndProxy() throws Exception
	{
		// Content-Length reply
		ServerSocket ss = new ServerSocket(0);
		// Content-Length 5 with eight characters after the head: only "<b/>x" may reach the
		// response, so Client must stop at the announced length.
		OneShot srv = new OneShot(ss, "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: 5\r\n\r\n<b/>xtra");
		Client c = new Client(new URL("http://localhost:" + ss.getLocalPort() + "/rpc/echo?x=1"), null);
		c.setHeader("SOAPAction", "\"urn:a#b\"");
		c.enableEncodingValidation("UTF-8");
		HTTPResponse r = send(c);
		srv.join();
		// Without a proxy the request line carries only path and query, and Host carries the port.
		assertTrue(srv.head, srv.head.startsWith("POST /rpc/echo?x=1 HTTP/1.0\r\nHost: localhost:" + ss.getLocalPort() + "\r\n"));
		assertTrue(srv.head.indexOf("SOAPAction: \"urn:a#b\"\r\n") > 0);
		assertTrue(Arrays.equals(BODY, srv.body));
		assertEquals(200, r.getStatusCode());
		assertEquals("<b/>x", r.getContentsAsString());
		// Asked in lower case while the reply said Content-Type, so response header lookup ignores
		// case.
		assertEquals("text/xml; charset=UTF-8", c.getHeader("content-type"));

		// through a proxy: the request line carries the whole URL
		URL endpoint = new URL("http://service.invalid/soap");
		srv = new OneShot(ss, "HTTP/1.1 500 Err\r\nContent-Length: 5\r\n\r\nabcde");
		// The second argument is the proxy: the connection goes to the local server, and the
		// endpoint's host appears only in the request line and Host header.
		c = new Client(endpoint, new URL("http://localhost:" + ss.getLocalPort()));
		r = send(c);
		srv.join();
		assertTrue(srv.head, srv.head.startsWith("POST http://service.invalid/soap HTTP/1.0\r\nHost: service.invalid\r\n"));
		// A 500 status comes back as a response, not an exception, and its body stays readable
		// through dumpResponseContent.
		assertEquals(500, r.getStatusCode());
		assertEquals("abcde", new String(c.dumpResponseContent()));

		// reply read to the end of the stream; an unexpected charset is refused
		srv = new OneShot(ss, "HTTP/1.0 302 Moved\r\nlocation: /x\r\nContent-Type: text/xml; charset=latin1\r\n\r\nto end");
		c = new Client(new URL("http://localhost:" + ss.getLocalPort()), null);
		c.enableEncodingValidation("UTF-8");
		try { send(c); fail(); } catch (SoapException e) { assertTrue(e.getMessage().startsWith("encoding is: LATIN1")); }
		srv.join();
		assertTrue(srv.head.startsWith("POST / HTTP/1.0"));
		assertEquals("/x", c.getHeader("LOCATION"));
		assertEquals("to end", new String(c.dumpResponseContent()));

		// not HTTP, and a body shorter than announced
		srv = new OneShot(ss, "garbage\r\n\r\n");
		// Client c still has validation set; the malformed status line is reported before any
		// charset check.
		try { send(c); fail(); } catch (SoapException e) { assertTrue(e.getMessage().startsWith("bad HTTP status line")); }
		srv.join();
		// Nine bytes are announced but five are sent before the server closes, so reading ends
		// early with an IOException.
		srv = new OneShot(ss, "HTTP/1.0 200 OK\r\nContent-Length: 9\r\n\r\nshort");
		try { send(c); fail(); } catch (IOException e) { assertTrue(e.getMessage().indexOf("early") > 0); }
		srv.join();
		int port = ss.getLocalPort();
		// With the server socket closed the connect fails, and the message names host and port.
		ss.close();
		try { send(c); fail(); } catch (IOException e) { assertEquals("Unable to connect to: localhost:" + port, e.getMessage()); }
	}

	@Test(timeout = 60000)
	public void bodyCountedInBytesAndBrokenSocketClosed() throws Exception
	{
		// a kept-alive reply whose body has characters of more than one byte
		ServerSocket ss = new ServerSocket(0);
		// The test opens the socket itself and hands it to getResponse, so no request is sent; the
		// reply is already waiting in the socket.
		Socket con = new Socket("localhost", ss.getLocalPort());
		con.setSoTimeout(5000);
		Socket peer = ss.accept();
		// Content-Length counts the default-charset bytes, not the three characters, and the
		// accented characters must come back intact at the end of the returned text.
		byte[] body = "\u00e9t\u00e9".getBytes();
		peer.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
		peer.getOutputStream().write(body);
		Client c = new Client(new URL("http://localhost:" + ss.getLocalPort()), null);
		assertTrue(c.getResponse(con).endsWith("\r\n\r\n\u00e9t\u00e9"));
		peer.close();
		con.close();
		ss.close();

		// a request that can't be written closes its socket
		Socket broken = new Socket() {
			public OutputStream getOutputStream() throws IOException { throw new IOException("broken"); }
		};
		c.setFixedSocket(broken);
		try { send(c); fail(); } catch (IOException e) { assertEquals("broken", e.getMessage()); }
		// The failed write must leave the socket closed.
		assertTrue(broken.isClosed());
	}

	@Test(timeout = 60000)
	public void https() throws Exception
	{
		// a throw-away key made by the JDK's keytool serves the server and is trusted by the client
		File ks = File.createTempFile("key", ".p12");
		// createTempFile leaves an empty file; deleting it keeps only the name, so keytool creates
		// a new store there instead of loading an empty file.
		ks.delete();
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		Process p = new ProcessBuilder(new String[] { keytool, "-genkeypair", "-alias", "t", "-keyalg", "RSA",
			"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-dname", "CN=localhost", "-validity", "2" })
			.redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ks), "secret".toCharArray());
		ks.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as trust material, so the client accepts the self-signed
		// certificate for CN=localhost.
		tmf.init(store);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// Client is given no context, so its https connections rely on this default.
		SSLContext.setDefault(ctx);

		// OneShot needs only the socket's streams, so it serves TLS as well.
		ServerSocket ss = ctx.getServerSocketFactory().createServerSocket(0);
		final int sslPort = ss.getLocalPort();
		String ok = "HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nyes";
		OneShot srv = new OneShot(ss, ok);
		Client c = new Client(new URL("https://localhost:" + sslPort + "/s"), null);
		assertEquals("yes", send(c).getContentsAsString());
		srv.join();
		assertTrue(srv.head.startsWith("POST /s HTTP/1.0"));

		// a proxy that answers CONNECT and then relays bytes both ways
		final ServerSocket proxy = new ServerSocket(0);
		// A one-element array lets the anonymous thread hand the CONNECT line back to the test.
		final String[] connectLine = new String[1];
		new Thread() {
			public void run()
			{
				try
				{
					final Socket in = proxy.accept();
					// A buffer of one character keeps the reader from taking bytes past the
					// CONNECT head; the TLS bytes that follow must stay in the socket for the
					// pipes.
					BufferedReader r = new BufferedReader(new InputStreamReader(in.getInputStream(), "ISO-8859-1"), 1);
					connectLine[0] = r.readLine();
					while (r.readLine().length() > 0) ;
					in.getOutputStream().write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes());
					final Socket out = new Socket("localhost", sslPort);
					// One pipe thread per direction relays the TLS handshake and data unchanged to
					// the SSL server.
					pipe(out, in);
					pipe(in, out);
					// the second connection is refused
					Socket refused = proxy.accept();
					refused.getOutputStream().write("HTTP/1.0 403 Forbidden\r\n\r\n".getBytes());
					refused.close();
				}
				catch (IOException e) { e.printStackTrace(); }
			}
		}.start();
		srv = new OneShot(ss, ok);
		c = new Client(new URL("https://localhost:" + sslPort + "/t"), new URL("http://localhost:" + proxy.getLocalPort()));
		assertEquals("yes", send(c).getContentsAsString());
		srv.join();
		assertEquals("CONNECT localhost:" + sslPort + " HTTP/1.0", connectLine[0]);
		// Through the tunnel the request line carries the full https URL.
		assertTrue(srv.head.startsWith("POST https://localhost:" + sslPort + "/t HTTP/1.0"));
		// The refusal reaches the caller as an IOException whose message ends with the proxy's
		// status line.
		try { send(c); fail(); } catch (IOException e) { assertTrue(e.getMessage().endsWith("HTTP/1.0 403 Forbidden")); }
		proxy.close();
		ss.close();
	}

	/**
	 * Copies bytes until read returns -1, then half-closes the other socket so the end of stream
	 * reaches the far side; an IOException ends the copy silently.
	 */
	static void pipe(final Socket from, final Socket to)
	{
		new Thread() {
			public void run()
			{
				try
				{
					InputStream in = from.getInputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) to.getOutputStream().write(buf, 0, n);
					to.shutdownOutput();
				}
				catch (IOException e) { }
			}
		}.start();
	}
}
