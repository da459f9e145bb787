package test.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.soap.config.SoapConfig;
import com.hp.soap.servlet.InternalRouter;
import com.hp.soap.util.FileIO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;

import org.junit.BeforeClass;
import org.junit.Test;

import test.tool.DummyHttpServletRequest;
import test.tool.DummyHttpServletResponse;
import test.tool.DummyServletOutputStream;
import test.tool.WebServiceFile;

/**
 * InternalClient through InternalRouter to the interop echo stand-in, registered as
 * <webServicePath>/interop/EchoService.xml.
 */
public class InternalClientTest
{
	@BeforeClass
	public static void register() throws Exception
	{
		File dir = new File("target/webServices");
		new File(dir, "interop").mkdirs();
		FileIO config = new FileIO("target/soapConfiguration.xml");
		config.delete();
		config.appendEntry("<soapConfiguration><webServicePath>" + dir.getPath() + "</webServicePath></soapConfiguration>");
		new SoapConfig(config.getFile().getPath());
		WebServiceFile.createTempRegistry("interop/EchoService", "<webService><class>interop.EchoService</class></webService>");
	}

	private static String[] run(String[] args) throws Exception
	{
		PrintStream stdout = System.out;
		PrintStream stderr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try
		{
			InternalClient.main(args);
		}
		finally
		{
			System.setOut(stdout);
			System.setErr(stderr);
		}
		return new String[] {out.toString(), err.toString()};
	}

	@Test
	public void timesEchoedArrays() throws Exception
	{
		String out = run(new String[] {"3", "2", "4"})[0];
		assertTrue(out, out.matches("(?s)build = .*\ntimes = 3\narrayLength = 2\nstringLength = 4\n"
			+ "(elapsedTime = \\d+\n){3}average time = \\d+\nprogram terminating\n"));

		// InternalClient's own request, posted twice with one request and one response
		InternalRouter router = new InternalRouter()
		{
			public ServletConfig getServletConfig()
			{
				return null;
			}
		};
		router.init();
		String[] data = InternalClient.makeStringArray(3, 5);
		Method make = InternalClient.class.getDeclaredMethod("makeEchoStringArraySoapRequest", new Class[] {String[].class});
		make.setAccessible(true);
		DummyHttpServletRequest request = (DummyHttpServletRequest) make.invoke(null, new Object[] {data});
		DummyHttpServletResponse response = new DummyHttpServletResponse();
		DummyServletOutputStream bytes = new DummyServletOutputStream();
		response.setOutputStream(bytes);
		InternalClient.timeDoPost(router, request, response);
		InternalClient.timeDoPost(router, request, response);
		String replies = new String(bytes.toByteArray(), "UTF-8");
		assertEquals(replies, 2, replies.split("<m:echoStringArrayResponse xmlns:m=\"test.handler.EchoArrayTypes\"").length - 1);
		List echoed = new ArrayList();
		Matcher item = Pattern.compile("<item xsi:type=\"xsd:string\">(\\d+)</item>").matcher(replies);
		while (item.find())
		{
			echoed.add(item.group(1));
		}
		List sent = new ArrayList(Arrays.asList(data));
		sent.addAll(Arrays.asList(data));
		assertEquals(sent, echoed);
	}

	@Test
	public void badArguments() throws Exception
	{
		String[][] cases = {{"0", "1", "1"}, {"1", "x", "1"}, {"1", "1"}};
		String[] errors = {"error: <value> must be a positive number", "unable to parse <value>: argument must be a positive number",
			"usage: java test.profiling.InternalClient <times> <arrayLength> <stringLength>"};
		for (int i = 0; i < cases.length; i++)
		{
			String[] printed = run(cases[i]);
			assertTrue(printed[0], printed[0].endsWith("an exception occurred\nprogram terminating\n"));
			assertTrue(printed[1], printed[1].startsWith("java.lang.Exception: " + errors[i]));
		}
	}
}
