package com.hp.soap.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLSocketFactory;

/**
 * Opens SSL sockets for https endpoints, directly or through an HTTP proxy's CONNECT tunnel.
 */
public class SecuredSocket
{
	public static Socket createSSLSocket(URL endpoint, URL proxy) throws IOException
	{
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		String host = endpoint.getHost();
		int port = endpoint.getPort() < 0 ? 443 : endpoint.getPort();
		if (proxy == null)
			return factory.createSocket(host, port);

		Socket tunnel = new Socket(proxy.getHost(), proxy.getPort() < 0 ? 80 : proxy.getPort());
		OutputStream out = tunnel.getOutputStream();
		out.write(("CONNECT " + host + ":" + port + " HTTP/1.0\r\nHost: " + host + ":" + port + "\r\n\r\n").getBytes("ASCII"));
		out.flush();

		// read the proxy's reply up to the empty line, byte by byte so nothing of the tunnel is taken
		InputStream in = tunnel.getInputStream();
		StringBuffer reply = new StringBuffer();
		int c;
		while (!reply.toString().endsWith("\r\n\r\n") && !reply.toString().endsWith("\n\n"))
		{
			if ((c = in.read()) == -1)
				break;
			reply.append((char) c);
		}
		String status = reply.toString();
		int eol = status.indexOf('\n');
		String statusLine = (eol < 0 ? status : status.substring(0, eol)).trim();
		String[] words = statusLine.split(" +");
		if (words.length < 2 || !words[1].equals("200"))
		{
			tunnel.close();
			throw new IOException("proxy refused the tunnel to " + host + ":" + port + ": " + statusLine);
		}
		return factory.createSocket(tunnel, host, port, true);
	}
}
