package com.hp.soap.servlet;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where a service is reached: host, port and the path of its URL.
 */
public class MessageEndpoint
{
	private String mHost;
	private int mPort;
	private String mFile;

	/**
	 * @param file The URL's path, without host or port (e.g. "/rpc/echo").
	 */
	public MessageEndpoint(String host, int port, String file)
	{
		mHost = host;
		mPort = port;
		mFile = file;
	}

	public String getFile()
	{
		return mFile;
	}

	/**
	 * http://host:port/file
	 */
	public URL getURL()
	{
		try
		{
			return new URL("http", mHost, mPort, mFile);
		}
		catch (MalformedURLException e)
		{
			// "http" is always a known protocol.
			throw new IllegalStateException(e.toString());
		}
	}
}
