/*
 * Runs EchoClient and EchoArrayClient through their main methods against a SoapServer started once
 * for the class, captures what each prints, and compares it per method with an expected line. The
 * check helper swaps System.out for a buffer around each call and restores it even when the client
 * throws.
 */
package test.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.soap.SoapServer;
import com.hp.soap.client.SoapClientTest;
import com.hp.soap.config.SoapConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EchoClient and EchoArrayClient run as programs against the SoapServer on port 80, the port they
 * are fixed to, configured by soapConfiguration.xml.
 */
public class EchoClientsTest
{
	/**
	 * Set by startServer and stopped by stopServer, shared by both tests.
	 */
	private static SoapServer sServer;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The handlers come from soapConfiguration.xml.
		sServer = SoapClientTest.start(new SoapServer(new SoapConfig("soapConfiguration.xml")), 80);
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		sServer.stopServer();
		sServer.join(2000);
	}

	/** What the client prints for each method and argument; the last method ignores its argument. */
	private static void check(boolean arrays, String[][] cases) throws Exception
	{
		// The real stream is kept so it can be put back after each case.
		PrintStream out = System.out;
		for (int i = 0; i < cases.length; i++)
		{
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Auto-flush makes every println reach the buffer before it is read.
			System.setOut(new PrintStream(printed, true));
			try
			{
				if (arrays)
					EchoArrayClient.main(new String[] {cases[i][0], cases[i][1]});
				else
					EchoClient.main(new String[] {cases[i][0], cases[i][1]});
			}
			finally
			{
				// Restored in finally so a throwing client never leaves System.out redirected.
				System.setOut(out);
			}
			String line = printed.toString().trim();
			// A date's printed text varies with time and zone, so the last case is a regular
			// expression; the others must equal "Result: " plus the expected text.
			if (i == cases.length - 1)
				assertTrue(line, line.matches(cases[i][2]));
			else
				assertEquals("Result: " + cases[i][2], line);
		}
	}

	@Test
	public void echoClientEchoesEachType() throws Exception
	{
		// EchoBool parses "TRUE" and prints "true"; EchoDate's argument is ignored and the current
		// date is printed.
		check(false, new String[][] {{"EchoString", "hello", "hello"}, {"EchoInt", "42", "42"}, {"EchoSbyte", "-5", "-5"},
			{"EchoShort", "300", "300"}, {"EchoLong", "9000000000", "9000000000"}, {"EchoBool", "TRUE", "true"},
			{"EchoFloat", "1.5", "1.5"}, {"EchoDouble", "-2.25", "-2.25"}, {"EchoDate", "x", "Result: \\w{3} \\w{3} .* \\d{4}"}});
	}

	@Test
	public void echoArrayClientEchoesEachType() throws Exception
	{
		// Each array holds three elements, each printed between $ signs; for most methods the
		// first element is the argument, while the string, int and date arrays ignore it and use
		// fixed values.
		check(true, new String[][] {{"EchoString", "x", "$abc$, $xyz$, $last String   $"}, {"EchoInt", "x", "$1$, $-1$, $0$"},
			{"EchoSbyte", "-5", "$-5$, $1$, $-1$"}, {"EchoShort", "300", "$300$, $1$, $-1$"},
			{"EchoLong", "9000000000", "$9000000000$, $1$, $-1$"}, {"EchoBool", "true", "$true$, $true$, $false$"},
			{"EchoFloat", "1.5", "$1.5$, $1.0$, $-1.0$"}, {"EchoDouble", "-2.25", "$-2.25$, $1.0$, $-1.0$"},
			{"EchoDate", "x", "Result: \\$.*\\$, \\$Thu Jan 01 00:00:00 \\w+ 1970\\$, \\$.*\\$"}});
	}
}
