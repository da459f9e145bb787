package test.handler;

import com.hp.soap.HandlerException;
import com.hp.soap.handlerAPI.ServerFault;
import com.hp.soap.handlerAPI.XMLStringHandler;
import com.hp.soap.xml.SoapWrapper;

import java.io.IOException;
import java.io.InputStream;

/**
 * This handler runs the integration build kickoff script
 * and reports whether it exited successfully.
 */
public class IntegrationHandler extends XMLStringHandler
{
	private static final String INTEGRATION_NAMESPACE = "urn:integration-hp-com:v1";
	private static final String METHOD_NAME = "integrateResponse";
	private static final String PASS = "pass";
	private static final String FAIL = "fail";
	private static final String BUILD_DIR = "/build/integration/build";
	
	public String doRequest(String xml, String urlRemainder)
		throws HandlerException
	{
		String response = null;
		// The child process receives only these two variables, not this process's environment.
		String[] ENV = {new String("BUILDROOT=" + BUILD_DIR), new String("P4CLIENT=IntegrationBuild")};
		String[] cmd = {new String(BUILD_DIR + "/bin/kickoffScript"), new String("-update")};
		Process process = null;

		try
		{
			process = Runtime.getRuntime().exec(cmd, ENV);
			process.getOutputStream().close();
			// The error output is copied to stderr by a thread of its own, so a full error pipe
			// never blocks the script while its output is read below.
			final InputStream err = process.getErrorStream();
			new Thread()
			{
				public void run()
				{
					try
					{
						int c = -1;
						while ((c = err.read()) != -1)
						{
							System.err.print((char)c);
						}
						err.close();
					}
					catch (IOException x)
					{
					}
				}
			}.start();
			InputStream i = process.getInputStream();
			int c = -1;
			// Output is copied to stdout until end of stream, and only then does waitFor run.
			while ((c = i.read()) != -1)
			{
				System.out.print((char)c);
			}
			i.close();

			process.waitFor();
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
			if (process != null)
			{
				try
				{
					// A failed read leaves the output pipe open.
					process.getInputStream().close();
				}
				catch (IOException x)
				{
				}
			}
			// Any failure starting, reading or waiting ends in a ServerFault, so process is
			// non-null below.
			throw new ServerFault(e.toString());
		}

		// Exit code 0 means pass; any other code means fail.
		if (process.exitValue() == 0)
		{
			response = makeResponse(true);
		}
		else
		{ 
			response = makeResponse(false);
		}
		return response;
	}

	/**
	 * @return A SOAP body whose return element is 'pass' if succeeded, 'fail' otherwise.
	 */
	private String makeResponse(boolean succeeded)
	{
		// Builds an integrateResponse element whose return child holds pass or fail, then wraps it
		// in a SOAP body.
		StringBuffer buff = new StringBuffer("<m:");
		buff.append(METHOD_NAME);
		buff.append(" xmlns:m=\"");
		buff.append(INTEGRATION_NAMESPACE);
		buff.append("\"><return>");
		buff.append((succeeded) ? PASS : FAIL);
		buff.append("</return></m:");
		buff.append(METHOD_NAME);
		buff.append(">");
		return SoapWrapper.wrapWithBody(buff.toString());
	}
}
