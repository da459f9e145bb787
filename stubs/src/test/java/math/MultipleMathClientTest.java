package math;

import static org.junit.Assert.assertTrue;

import com.hp.soap.SoapServer;
import com.hp.soap.config.SoapConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * test.profiling.MultipleMathClient run as a program against the math stand-in, hosted by the
 * SoapServer as mathConfiguration.xml maps it.
 */
public class MultipleMathClientTest
{
	@Test(timeout = 60000)
	public void threadsPrintPassLines() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SoapServer server = new SoapServer(new SoapConfig("mathConfiguration.xml"));
		server.setPort(port);
		server.start();
		Process client = Runtime.getRuntime().exec(new String[] {System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), "test.profiling.MultipleMathClient",
			"http://localhost:" + port + "/rpc/math", "add", "2", "40", "2"});
		try
		{
			BufferedReader lines = new BufferedReader(new InputStreamReader(client.getInputStream()));
			String seen = "";
			// Error lines come only while the server is not yet listening.
			while (seen.length() < 6)
			{
				String line = lines.readLine();
				if (line.indexOf(" Error ") < 0)
				{
					assertTrue(line, line.matches("[01]: \\d+/\\d+ Pass 2 \\+ 40 = 42"));
					seen += line.charAt(0);
				}
			}
			assertTrue(seen, seen.indexOf('0') >= 0 && seen.indexOf('1') >= 0);
		}
		finally
		{
			client.destroy();
			server.stopServer();
		}
	}
}
