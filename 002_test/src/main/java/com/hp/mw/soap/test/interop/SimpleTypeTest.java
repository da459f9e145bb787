/*
 * Sends SOAP RPC echo requests for simple types through one SoapClient and reports whether each
 * value comes back unchanged. The constructor parses prefix-style options, builds the endpoint and
 * optional proxy URLs, creates the client and sets typing and SOAPAction; every test method then
 * uses that client. Each test calls invokeMethod with the expected return class, the method name,
 * and the parameter classes, names and values, then prints the response with printResponse,
 * followed by OK or FAIL. Subclasses reuse the constructor, the client and printResponse for their
 * own tests.
 */
package com.hp.mw.soap.test.interop;

import com.hp.soap.client.SoapClient;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Date;

//**************************************************************************
//SoapRPC interop tests for simple types
//**************************************************************************
public class SimpleTypeTest
{
	public final static String	DEFAULT_ENDPOINT = "http://localhost:9090/hpws/soap/EchoService";
	/**
	 * Passed both to setSoapAction in the constructor and as the action argument of each
	 * invokeMethod call.
	 */
	public final static String	SOAPACTION = "http://soapinterop.org/";
	public final static String 	NAMESPACES = "http://soapinterop.org/";
									

	/**
	 * Always set by the constructor, either to the -E value or to the default endpoint.
	 */
	protected URL				m_endpoint;
	/**
	 * Stays null unless -P gives a value; when set, the two-argument SoapClient constructor is
	 * used.
	 */
	protected URL				m_httpProxy;
	/**
	 * Taken from -T and handed to enableType on the client.
	 */
	protected boolean			m_typed;
	protected String			m_mapFile;
	/**
	 * Created once in the constructor and used by every test method, including those in
	 * subclasses.
	 */
	protected SoapClient			m_soapClient;

	public SimpleTypeTest( String[] args	)
		throws Exception
	{
		boolean		typed		= false;
		String		endpoint	= DEFAULT_ENDPOINT;
		String		httpProxy	= null;
		
		// Each argument is a two-character option followed directly by its value, e.g. "-Tfalse";
		// only the prefix is upper-cased, so "-tfalse" is accepted too.
		for( int i=0; i < args.length; i++ ) {
			// Anything shorter than three characters has no value after the option and is
			// rejected, so option values are never empty.
			if( args[i].length() < 3 ) {
				throw new Exception("argument error: " + args[i] );
			}

			String	prefix = args[i].substring( 0, 2 ).toUpperCase();
			String	value = args[i].substring( 2, args[i].length() );

			if( prefix.equals( "-T" ) ){
				System.out.println( "Typed: " + value );
				// Boolean.valueOf yields true only for "true" in any letter case; other text, such
				// as "yes", leaves typing off.
				typed = Boolean.valueOf( value );
			}
			else if( prefix.equals( "-E" ) ) {
				System.out.println( "Endpoint: " + value );
				endpoint = value;
			}
			else if( prefix.equals( "-P" ) ) {
				System.out.println( "Proxy: " + value );
				httpProxy = value;
			}
			else if( prefix.equals( "-M" ) ) {
				System.out.println( "Mapping file: " + value );
				m_mapFile = value;
			}
			else {
				throw new Exception("argument error: " + args[i] );
			}
		}

		m_typed = typed;
		// An invalid -E value makes new URL throw MalformedURLException, which ends construction.
		if( endpoint != null && endpoint.length() > 0 ) {
			m_endpoint = new URL( endpoint );
		}
		else {
			m_endpoint = new URL( DEFAULT_ENDPOINT );
		}

		if( httpProxy != null && httpProxy.length() > 0 ) {
			m_httpProxy = new URL( httpProxy );
		}

		// Without a proxy, the client is given only the endpoint.
		if( m_httpProxy == null ) {
			m_soapClient = new SoapClient( m_endpoint );
		}
		else {
			m_soapClient = new SoapClient( m_endpoint, m_httpProxy );
		}
		// These settings are made before any test runs, since every test goes through this client.
		m_soapClient.enableType( m_typed );
		m_soapClient.setSoapAction( SOAPACTION );
	}

	/**
	 * Prints the client's response headers and content under banners naming the test; each test
	 * calls it right after its own invokeMethod call.
	 */
	protected void	printResponse( String name )
	{
		System.out.println( "\n******************** InteropTest <" +
							name +
							"> Header: " );

		System.out.println( m_soapClient.dumpResponseHeaders() );

		System.out.println( "\n******************** InteropTest <" +
							name +
							"> Content: " );

		System.out.println( new String( m_soapClient.dumpResponseContent() ) );
	}

	//**************************************************************************
	//                            Test cases
	//**************************************************************************

	public void	testEchoVoid()
		throws Exception
	{
		// Empty parameter arrays and a void return class; OK is printed whenever the call returns
		// without throwing.
		m_soapClient.invokeMethod( void.class,
								   SOAPACTION,
								   "echoVoid",
								   new Class[] { },
								   new String[] { },
								   new Object[] { } );
		printResponse( "echoVoid" );
		System.out.println( "******************** InteropTest.testEchoVoid OK\n" );
	}

	public void	testEchoDate()
		throws Exception
	{
		// Date.equals compares millisecond values, so the echoed date must keep the exact
		// millisecond of the current time for OK.
		Date		value = new Date();
		Date		result = (Date)m_soapClient.invokeMethod(
														Date.class,
														SOAPACTION,
														"echoDate",
														new Class[] { Date.class },
														new String[] { "inputDate" },
														new Object[] { value } );
		printResponse( "echoDate" );
		String		test = value.equals( result )? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEchoDate " + test );
		System.out.println( "******************** InteropTest.testEchoDate result: " + result );
	}

	public void	testEchoBase64Binary()
		throws Exception
	{
		// "[B" is the JVM class name of byte[]; here it is mapped to the Base64 type class before
		// the call.
		m_soapClient.putTypeMapping( "[B", 
									 "org.apache.cocoon.processing.soap.types.Base64Type" 
								   );
		byte[]		value = new byte[256];
		// Fills all 256 byte values: i = 0..127 stay as they are, and the cast wraps 128..255 to
		// -128..-1.
		for( int i=0; i < value.length; i++ ){
			value[i] = (byte)i;
		}
		byte[]		result = (byte[])m_soapClient.invokeMethod(
															byte[].class,
															SOAPACTION,
															"echoBase64",
															new Class[] { byte[].class },
															new String[] { "inputBase64" },
															new Object[] { value } );
		printResponse( "echoBase64" );
		String		test = result != null && result.length == value.length? "OK": "FAIL";
		// Stops at the first mismatch; a reply of another length fails before the loop.
		for( int i=0; test.equals("OK") && i < result.length; i++ ){
			test = value[i] == result[i]? "OK": "FAIL";
		}
		System.out.println( "******************** InteropTest.testEchoBase64 " + test );
		System.out.print( "******************** InteropTest.testEchoBase64 result: " );
		// Prints each byte as a signed number followed by a comma, e.g. 0,1,...,127,-128,...,-1,
		// then " }".
		for( int j=0; result != null && j < result.length; j++ ) {
			System.out.print(result[j] + ",");
		}
		System.out.println( " }" );
	}
	
	public void	testEchoHexBinary()
		throws Exception
	{
		// Uses the same "[B" key as testEchoBase64Binary but names the hex binary type class.
		m_soapClient.putTypeMapping( "[B", 
									 "org.apache.cocoon.processing.soap.types.HexBinaryType" 
								   );
		byte[]		value = new byte[256];
		for( int i=0; i < value.length; i++ ){
			value[i] = (byte)i;
		}
		byte[]		result = (byte[])m_soapClient.invokeMethod(
														byte[].class,
														SOAPACTION,
														"echoHexBinary",
														new Class[] { byte[].class },
														new String[] { "inputHexBinary" },
														new Object[] { value } );
		printResponse( "echoHexBinary" );
		String		test = result != null && result.length == value.length? "OK": "FAIL";
		// Same check as the Base64 test: the length first, then bytes until the first mismatch.
		for( int i=0; test.equals("OK") && i < result.length; i++ ){
			test = value[i] == result[i]? "OK": "FAIL";
		}
		System.out.println( "******************** InteropTest.testEchoHexBinary " + test );
		System.out.print( "******************** InteropTest.testEchoHexBinary result: " );
		for( int j=0; result != null && j < result.length; j++ ) {
			System.out.print(result[j] + ",");
		}
		System.out.println( " }" );
	}

	public void	testEchoDecimal()
		throws Exception
	{
		// A 40-digit integer value, beyond the range of long; BigDecimal.equals also compares
		// scale, so a reply of 1234...890.0 would print FAIL.
		BigDecimal		value = new BigDecimal( "1234567890123456789012345678901234567890" );
		BigDecimal		result = (BigDecimal)m_soapClient.invokeMethod(
														BigDecimal.class,
														SOAPACTION,
														"echoDecimal",
														new Class[] { BigDecimal.class },
														new String[] { "inputDecimal" },
														new Object[] { value } );
		printResponse( "echoDecimal" );
		String		test = value.equals( result )? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEchoDecimal " + test );
		System.out.println( "******************** InteropTest.testEchoDecimal result: " + result );
	}

	public void	testEchoInteger()
		throws Exception
	{
		int		value = 123456789;
		// The Object result is cast to Integer and unboxed, so a null reply throws
		// NullPointerException instead of printing FAIL.
		int		result = (Integer)m_soapClient.invokeMethod(
													int.class,
													SOAPACTION,
													"echoInteger",
													new Class[] { int.class },
													new String[] { "inputInteger" },
													new Object[] { new Integer( value ) } );
		printResponse( "echoInteger" );
		String		test = value == result? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEchoInteger " + test );
		System.out.println( "******************** InteropTest.testEchoInteger result: " + result );
	}

	public void	testEchoFloat()
		throws Exception
	{
		float		value = 1234.5679f;
		// Unboxed as in the integer test; == then needs the returned float to be exactly
		// 1234.5679f.
		float		result = (Float)m_soapClient.invokeMethod(
													float.class,
													SOAPACTION,
													"echoFloat",
													new Class[] { float.class },
													new String[] { "inputFloat" },
													new Object[] { new Float( value ) } );
		printResponse( "echoFloat" );
		String		test = value == result? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEchoFloat " + test );
		System.out.println( "******************** InteropTest.testEchoFloat result: " + result );
	}

	public void	testEchoBoolean()
		throws Exception
	{
		boolean		value = true;
		// Unboxed from Boolean, so a null reply throws rather than printing FAIL.
		boolean		result = (Boolean)m_soapClient.invokeMethod(
													boolean.class,
													SOAPACTION,
													"echoBoolean",
													new Class[] { boolean.class },
													new String[] { "inputBoolean" },
													new Object[] { new Boolean( value ) } );
		printResponse( "echoBoolean" );
		String		test = value == result? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEchoBoolean " + test );
		System.out.println( "******************** InteropTest.testEchoBoolean result: " + result );
	}

	public void	testEchoString()
		throws Exception
	{
		// Leading and trailing spaces, newlines, a backslash, a tab and a double quote, so the
		// echo must keep whitespace and escaped characters exactly for equals to pass.
		String		value = "     \nHello,    \n\n\\\t\"     ";
		String		result = (String)m_soapClient.invokeMethod(
														String.class,
														SOAPACTION,
														"echoString",
														new Class[] { String.class },
														new String[] { "inputString" },
														new Object[] { value } );
		printResponse( "echoString" );
		String		test = value.equals( result )? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEchoString " + test );
		System.out.println( "******************** InteropTest.testEchoString result: " + result );
	}

	public static void	main( String[] args )
		throws Exception
	{
		// Runs the simple-type tests in a fixed order on one client; the hex test runs after the
		// Base64 test and maps "[B" again, and the first exception stops the run.
		SimpleTypeTest	interop = new SimpleTypeTest( args );
		interop.testEchoVoid();
		interop.testEchoDate();
		interop.testEchoBase64Binary();
		interop.testEchoHexBinary();
		interop.testEchoDecimal();
		interop.testEchoBoolean();
		interop.testEchoInteger();
		interop.testEchoFloat();
		interop.testEchoString();
	}
}
