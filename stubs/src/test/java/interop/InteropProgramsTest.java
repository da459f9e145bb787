package interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.mw.soap.test.interop.BaseTest;
import com.hp.mw.soap.test.interop.GroupBTest;
import com.hp.mw.soap.test.interop.StructTest;
import com.hp.soap.SoapServer;
import com.hp.soap.config.SoapConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BaseTest and GroupBTest through the real SoapClient against the echo stand-in, hosted by the
 * SoapServer with the shipped configuration, and given the shipped Castor mapping.
 */
public class InteropProgramsTest
{
	private static SoapServer server;
	private static String endpoint;
	private static final String MAPPING = "-M" + InteropProgramsTest.class.getResource("/com/hp/mw/soap/test/interop/mapping.xml");

	@BeforeClass
	public static void startStandIn() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SoapConfig config = new SoapConfig("interopConfiguration.xml");
		config.getHandlerMap().addHandler("/uneven", UnevenEcho.class.getName());
		server = new SoapServer(config);
		server.setPort(port);
		server.start();
		for (int i = 0; i < 100; i++)
		{
			try
			{
				new Socket("localhost", port).close();
				break;
			}
			catch (java.io.IOException e)
			{
				Thread.sleep(50);
			}
		}
		endpoint = "-Ehttp://localhost:" + port + "/hpws/soap/EchoService";
	}

	@AfterClass
	public static void stopStandIn()
	{
		server.stopServer();
	}

	/** The stand-in, but its byte and float arrays come back one element short and its int arrays one long. */
	public static class UnevenEcho extends EchoService
	{
		public byte[] echoBase64(byte[] in)
		{
			return Arrays.copyOf(in, in.length - 1);
		}

		public byte[] echoHexBinary(String in)
		{
			// Passing the super's bytes through the overridden echoBase64 makes the hexBinary
			// reply one byte short as well, where the echo server sends back the bytes it was
			// given.
			return echoBase64(super.echoHexBinary(in));
		}

		public int[] echoIntegerArray(int[] in)
		{
			// Arrays.copyOf pads the extra slot with 0, so the reply ends with a zero that the
			// request never had; for example, {1234, -455512339, 0} comes back as {1234,
			// -455512339, 0, 0}.
			return Arrays.copyOf(in, in.length + 1);
		}

		public float[] echoFloatArray(float[] in)
		{
			return Arrays.copyOf(in, in.length - 1);
		}
	}

	/** What the program prints, the reply dumps left out. */
	private static String run(String endpoint, boolean base, String typed) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try
		{
			String[] args = {endpoint, MAPPING, "-T" + typed};
			if (base)
			{
				BaseTest.main(args);
			}
			else
			{
				GroupBTest.main(args);
			}
		}
		finally
		{
			System.setOut(out);
		}
		StringBuffer lines = new StringBuffer();
		String[] all = bytes.toString("UTF-8").split("\n");
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].startsWith("********************") && all[i].indexOf("> ") < 0 || all[i].startsWith("{") || all[i].startsWith("\t"))
			{
				lines.append(all[i].replaceAll("\\*+ InteropTest\\.?", "")).append('\n');
			}
		}
		return lines.toString();
	}

	private static void check(String output, String[] expected)
	{
		for (int i = 0; i < expected.length; i++)
		{
			assertTrue("no \"" + expected[i] + "\" in\n" + output, output.indexOf(expected[i]) >= 0);
		}
		assertTrue(output, output.indexOf("FAIL") < 0);
	}

	@Test
	public void baseTest() throws Exception
	{
		String[] typings = {"true", "false"};
		for (int t = 0; t < typings.length; t++)
		{
			check(run(endpoint, true, typings[t]), new String[] {
				"testEchoVoid OK", "testEchoDate OK", "testEchoBase64 OK", "testEchoHexBinary OK",
				"testEchoDecimal OK\ntestEchoDecimal result: 1234567890123456789012345678901234567890",
				"testEchoBoolean OK\ntestEchoBoolean result: true", "testEchoInteger OK\ntestEchoInteger result: 123456789",
				"testEchoFloat OK\ntestEchoFloat result: 1234.5679", "testEchoString OK",
				"testEchoIntegerArray OK\ntestEchoIntegerArray result: { 1234, -455512339, 0, }",
				"testEchoFloatArray OK\ntestEchoFloatArray result: { 1234.5679, -4.4444E-19, 0.0, }",
				"testEchoStringArray OK\ntestEchoStringArray result: { null, Fuzzy, Wuzzy, , }",
				"testEchoStruct OK\ntestEchoStruct result: Hello\ntestEchoStruct result: 222891\ntestEchoStruct result: -2.34881E-5"});
		}
	}

	@Test
	public void groupBTest() throws Exception
	{
		String[] typings = {"true", "false"};
		for (int t = 0; t < typings.length; t++)
		{
			check(run(endpoint, false, typings[t]), new String[] {
				"testEcho2DStringArray OK\ntestEcho2DStringArray result: { \n{ null, \"AFuzzy\", \"aWuzzy\", \"\", }\n"
					+ "{ null, \"BFuzzy\", \"bWuzzy\", \"\", }\n{ null, \"CFuzzy\", \"cWuzzy\", \"\", }",
				"testEchoStructArray OK\n{ \tSOAPStruct[varString=Hello, varInt=222891, varFloat=-2.34881E-5],\n"
					+ "\tSOAPStruct[varString=Goodbye, varInt=-99999912, varFloat=2348.81],",
				"testEchoNestedStruct OK\ntestEchoNestedStruct result: Hello\ntestEchoNestedStruct result: 222891\n"
					+ "testEchoNestedStruct result: -2.34881E-5\ntestEchoNestedStruct result: 0.987\n"
					+ "testEchoNestedStruct result: 88\ntestEchoNestedStruct result: Goodbye",
				"testEchoSimpleTypesAsStruct OK\ntestEchoSimpleTypesAsStruct result: Hi\n"
					+ "testEchoSimpleTypesAsStruct result: 4567\ntestEchoSimpleTypesAsStruct result: 99.88",
				"testEchoStructAsSimpleTypes OK\ntestEchoStructAsSimpleTypes result: Hello\n"
					+ "testEchoStructAsSimpleTypes result: 222891\ntestEchoStructAsSimpleTypes result: -2.34881E-5",
				"echoNestedArray OK\n result: Hello\n result: 222891\n result: -2.34881E-5\n result: abc\n result: def\n result: ghi"});
		}
	}

	@Test
	public void echoesOfAnotherLengthFail() throws Exception
	{
		String output = run(endpoint.replaceFirst("/hpws/soap/EchoService", "/uneven"), true, "true");
		String[] failed = {"testEchoBase64 FAIL", "testEchoHexBinary FAIL", "testEchoIntegerArray FAIL", "testEchoFloatArray FAIL",
			"testEchoStringArray OK"};
		for (int i = 0; i < failed.length; i++)
		{
			assertTrue(output, output.indexOf(failed[i]) >= 0);
		}
	}

	@Test
	public void optionErrors() throws Exception
	{
		String[][] cases = {{"-Xfoo", "argument error: -Xfoo"}, {"-T", "argument error: -T"},
			{endpoint, "Mapping file is required: -M<mapping-file-path>"}};
		for (int i = 0; i < cases.length; i++)
		{
			try
			{
				new StructTest(new String[] {cases[i][0]});
				fail(cases[i][0]);
			}
			catch (Exception e)
			{
				assertEquals(cases[i][1], e.getMessage());
			}
		}
	}
}
