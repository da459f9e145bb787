/*
 * Runs a SoapServer on a free port with an echo and a struct handler, then takes each WSDL through
 * the whole loop: fetched over HTTP or read from a resource, turned into Java proxy sources in a
 * temporary folder, compiled with the system compiler and loaded through a URLClassLoader whose
 * methods are then called by reflection. The server and its base URL sit in static fields, set
 * once by start before any test and released by stop after all of them. Other tests feed edited
 * copies of the echo-doc.wsdl resource to the generator to check its error messages, and to
 * WSDLParser directly to check the generated proxy, skeleton and return types.
 */
package com.hp.soap.sourcegen;

import static org.junit.Assert.*;

import com.hp.soap.SoapServer;
import com.hp.soap.client.SoapClientTest;
import com.hp.soap.client.WebServiceProxy;
import com.hp.soap.config.HandlerMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Scanner;
import java.util.Vector;

import javax.tools.ToolProvider;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * WSDL from the server, proxy source from the WSDL, the proxy compiled and called.
 */
public class ProxyLoopTest
{
	/**
	 * Shared by every test; started once in start and stopped in stop.
	 */
	private static SoapServer sServer;
	private static String sBase;

	/**
	 * A fresh folder for each test method, so generated and compiled files from one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system pick a free port; closing the socket at once releases it so the
		// server can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		HandlerMap map = new HandlerMap();
		map.addHandler("/rpc/echo", "test.handler.EchoService");
		map.addHandler("/rpc/struct", "test.handler.StructRPCTarget");
		sServer = new SoapServer();
		sServer.setHandlerMap(map);
		// SoapClientTest.start starts the server on that port; sBase then points every request in
		// this class at it.
		SoapClientTest.start(sServer, port);
		sBase = "http://localhost:" + port;
	}

	@AfterClass
	public static void stop() throws Exception
	{
		sServer.stopServer();
		sServer.join(2000);
	}

	@Test
	public void wsdlFromServerToCall() throws Exception
	{
		// A GET on the service path returns its WSDL; the "\\A" delimiter makes the Scanner return
		// the whole stream as one token.
		String wsdl = new Scanner(new URL(sBase + "/rpc/echo").openStream(), "UTF-8").useDelimiter("\\A").next();
		// The WSDL's address must name this server's own host and port, or the generated proxy
		// would call elsewhere.
		assertTrue(wsdl, wsdl.indexOf("location=\"" + sBase + "/rpc/echo\"") > 0);

		String out = mDir.getRoot().getPath();
		// Arguments are the WSDL location, the output folder, the package and the class name.
		JavaSourceGenerator.main(new String[] { sBase + "/rpc/echo", out, "gen.echo", "Echo" });
		// With only two arguments the generator chooses the names itself; the result is loaded
		// below as localhost.struct.
		JavaSourceGenerator.main(new String[] { sBase + "/rpc/struct", out });
		// document style, written by hand; its address is moved to this server
		JavaSourceGenerator.main(new String[] { getClass().getResource("echo-doc.wsdl").toString(), out, "gen.doc", "Echo" });
		// All three proxies are compiled in one run, so a compile error in any one fails the test
		// here.
		ClassLoader loader = compile(mDir.getRoot());
		// the proxy-string constructor keeps the service as target
		String source = new Scanner(new File(out, "gen/doc/Echo.java"), "UTF-8").useDelimiter("\\A").next();
		// The hand-written WSDL names port 9080, so the generated source carries that address
		// unchanged, with the proxy URL as the second argument.
		assertTrue(source, source.indexOf("new URL(\"http://localhost:9080/rpc/echo\"), new URL(proxyURLString)") > 0);

		// newInstance uses the no-argument constructor, which targets the address from the WSDL.
		Object echo = loader.loadClass("gen.echo.Echo").newInstance();
		assertEquals("hi there", call(echo, "EchoString", String.class, "hi there"));
		// The method is looked up with the primitive int.class; reflection unboxes the Integer
		// argument and boxes the int result.
		assertEquals(new Integer(-7), call(echo, "EchoInt", int.class, new Integer(-7)));
		assertEquals(new Boolean(true), call(echo, "EchoBool", boolean.class, Boolean.TRUE));

		Object struct = loader.loadClass("localhost.struct").newInstance();
		// Both parameters are int arrays; the expected sum is 1 + 2 + 3 = 6.
		Method sum = struct.getClass().getMethod("sumOfTwoArrays", new Class[] { int[].class, int[].class });
		assertEquals(new Integer(6), sum.invoke(struct, new Object[] { new int[] { 1, 2 }, new int[] { 3 } }));

		Object doc = loader.loadClass("gen.doc.Echo").newInstance();
		((WebServiceProxy) doc).setURL(new URL(sBase + "/rpc/echo"));
		// This proxy's WSDL points at port 9080, so setURL moves it to this server before the
		// call; the cast works only because the loader's parent supplies WebServiceProxy.
		assertEquals("doc", call(doc, "EchoString", String.class, "doc"));
	}

	@Test
	public void generatorErrors() throws Exception
	{
		File dir = mDir.getRoot();
		try
		{
			// A WSDL path that does not exist fails as a WSDLParseException, not a
			// JavaSourceGenerationException.
			JavaSourceGenerator.generateProxySources(new File(dir, "missing.wsdl").getPath(), dir, null, null);
			fail();
		}
		catch (WSDLParseException e)
		{
		}
		String doc = new Scanner(getClass().getResourceAsStream("echo-doc.wsdl"), "UTF-8").useDelimiter("\\A").next();
		// Each case edits one detail of the valid document and expects that text in the error: an
		// import element, a service path that clashes with an operation name, a binding reference
		// that does not exist, and a type that is not declared.
		assertError(doc.replaceFirst("<types>", "<import namespace=\"urn:x\" location=\"x.wsdl\"/><types>"), "import tag found");
		assertError(doc.replaceFirst("/rpc/echo", "/rpc/EchoInt"), "same name as one of its methods");
		assertError(doc.replaceFirst("tns:EchoBinding", "tns:Other"), "WSDL missing binding");
		assertError(doc.replaceFirst("s:int", "tns:Nothing"), "complexType name='Nothing' not found");
	}

	@Test
	public void documentStyleSkeletonAndReturn() throws Exception
	{
		String doc = new Scanner(getClass().getResourceAsStream("echo-doc.wsdl"), "UTF-8").useDelimiter("\\A").next();
		// messages named as their operations, whose soap:operation has no style: the binding's holds
		doc = doc.replaceAll("(EchoString|EchoInt)In\"", "$1\"").replaceAll("(soapAction=\"[^\"]*\") style=\"document\"", "$1");
		// a response wrapper with no parameters
		doc = doc.replaceFirst("<s:sequence><s:element name=\"return\" type=\"s:int\"/></s:sequence>", "<s:sequence/>");
		// Without namespace awareness the parser would not resolve prefixes such as s: and tns:.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		WSDLParser parser = new WSDLParser(factory.newDocumentBuilder().parse(new InputSource(new StringReader(doc))).getDocumentElement());
		CodeGenerator generator = parser.getCodeGenerator();
		// Generated sources come back in a map keyed by file name, here echo.java.
		String proxy = (String) generator.generateProxySources().get("echo.java");
		// The proxy sends the single argument as the element m:arg1.
		assertTrue(proxy, proxy.indexOf("new String[] { \"m:arg1\" }") > 0);
		String skeleton = (String) generator.generateSkeletonSources().get("echo.java");
		assertTrue(skeleton, skeleton.indexOf("EchoString(java.lang.String arg1)") > 0);
		// The response wrapper emptied above yields a void return for EchoIntOut.
		assertEquals("void", parser.getReturn("EchoIntOut").getType().getName());
	}

	/**
	 * Writes the WSDL to a new temporary file and expects generation to fail with a message
	 * containing the given text; fail(message) names the case that did not fail.
	 */
	private void assertError(String wsdl, String message) throws Exception
	{
		File f = mDir.newFile();
		FileWriter w = new FileWriter(f);
		w.write(wsdl);
		w.close();
		try
		{
			JavaSourceGenerator.generateProxySources(f.getPath(), mDir.getRoot(), null, null);
			fail(message);
		}
		catch (JavaSourceGenerationException e)
		{
			assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
		}
	}

	/**
	 * target/classes is on the classpath so the generated proxies compile against the project's
	 * own classes.
	 */
	private static ClassLoader compile(File dir) throws Exception
	{
		Vector args = new Vector();
		args.add("-nowarn");
		args.add("-classpath");
		args.add(new File("target/classes").getAbsolutePath());
		addSources(dir, args);
		// javac writes both output streams into one buffer, which becomes the failure message when
		// the return code is not 0.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		int rc = ToolProvider.getSystemJavaCompiler().run(null, err, err, (String[]) args.toArray(new String[0]));
		assertEquals(err.toString(), 0, rc);
		// The test's own class loader is the parent, so loaded proxies share its WebServiceProxy
		// class and can be cast to it.
		return new URLClassLoader(new URL[] { dir.toURI().toURL() }, ProxyLoopTest.class.getClassLoader());
	}

	/**
	 * Walks the tree depth first and adds the path of every .java file it finds to the compiler
	 * arguments.
	 */
	private static void addSources(File dir, Vector args)
	{
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
				addSources(files[i], args);
			else if (files[i].getName().endsWith(".java"))
				args.add(files[i].getPath());
		}
	}

	private static Object call(Object proxy, String name, Class type, Object arg) throws Exception
	{
		// Finds the public method with exactly one parameter of the given type and invokes it with
		// arg.
		return proxy.getClass().getMethod(name, new Class[] { type }).invoke(proxy, new Object[] { arg });
	}
}
