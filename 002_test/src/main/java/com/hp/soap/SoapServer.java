package com.hp.soap;

import com.hp.soap.config.HandlerMap;
import com.hp.soap.config.SoapConfig;
import com.hp.soap.log.FileLogger;
import com.hp.soap.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The SOAP server: listens on a port and hands each connection to the Dispatcher.
 *
 * java com.hp.soap.SoapServer soapConfiguration.xml 80
 */
public class SoapServer extends Thread
{
	private static SoapServer sServer;

	private HandlerMap mHandlerMap;
	private Dispatcher mDispatcher = new Dispatcher();
	private Logger mLogger = new FileLogger();
	private int mPort = 80;
	private int mExitStatus = 0;
	private volatile boolean mStopped = false;
	private ServerSocket mServerSocket;

	/**
	 * A server for the handlers of the current configuration (SoapConfig.getConfig()).
	 */
	public SoapServer()
	{
		this(SoapConfig.getConfig());
	}

	public SoapServer(SoapConfig config)
	{
		mHandlerMap = config.getHandlerMap();
		sServer = this;
	}

	/**
	 * The server made last.
	 */
	public static SoapServer getSoapServer()
	{
		return sServer;
	}

	public void setHandlerMap(HandlerMap map)
	{
		mHandlerMap = map;
	}

	public void setDispatcher(Dispatcher dispatcher)
	{
		mDispatcher = dispatcher;
	}

	public void setPort(int port)
	{
		mPort = port;
	}

	public int getPort()
	{
		return mPort;
	}

	/**
	 * 0, or 1 once the server has failed to listen or accept.
	 */
	public int getExitStatus()
	{
		return mExitStatus;
	}

	/**
	 * Logs "SOAP server started on port N." once listening, and a line with "SOAP server exiting
	 * on port" when it ends.
	 */
	public void run()
	{
		try
		{
			ServerSocket serverSocket = new ServerSocket(mPort);
			synchronized (this)
			{
				mServerSocket = serverSocket;
				if (mStopped)
				{
					serverSocket.close();
				}
			}
			mLogger.writeEntry("SOAP server started on port " + mPort + ".");
			while (!mStopped)
			{
				Socket socket;
				try
				{
					socket = serverSocket.accept();
				}
				catch (IOException e)
				{
					if (mStopped)
					{
						break;
					}
					throw e;
				}
				mDispatcher.dispatch(socket, mHandlerMap);
			}
		}
		catch (IOException e)
		{
			mExitStatus = 1;
			mLogger.writeEntry("SOAP server failed on port " + mPort + ": " + e);
		}
		mLogger.writeEntry("SOAP server exiting on port " + mPort + " with status " + mExitStatus + ".");
	}

	/**
	 * Stops accepting connections; requests already accepted are still answered.
	 */
	public synchronized void stopServer()
	{
		mStopped = true;
		if (mServerSocket != null)
		{
			try
			{
				mServerSocket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Arguments: the configuration file and the port.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length != 2)
		{
			System.err.println("usage: java com.hp.soap.SoapServer <configuration file> <port>");
			System.exit(2);
		}
		final SoapServer server = new SoapServer(new SoapConfig(args[0]));
		server.setPort(Integer.parseInt(args[1]));
		// A server killed by a signal still logs its exit.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				server.stopServer();
				try
				{
					server.join(1000);
				}
				catch (InterruptedException e)
				{
				}
			}
		});
		server.start();
		server.join();
		if (server.getExitStatus() != 0)
		{
			System.exit(server.getExitStatus());
		}
	}
}
