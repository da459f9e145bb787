/*
 * Runs SOAP RPC echo calls for int, float, String and two-dimensional String arrays against the
 * echo service set up by the inherited SimpleTypeTest constructor. Each test sends a fixed array
 * through the shared m_soapClient, prints the raw response with printResponse, then prints OK or
 * FAIL and the returned elements. The one-dimensional tests compare the length and then each
 * element; the two-dimensional test only checks that a reply arrived. A mismatch is only reported
 * in the output, while an exception from the client ends the run.
 */
package com.hp.mw.soap.test.interop;

//**************************************************************************
//SoapRPC interop tests for array types
//**************************************************************************
public class ArrayTest
	extends SimpleTypeTest
{
	/**
	 * Command-line options (-T, -E, -P, -M) are parsed by SimpleTypeTest, which also builds
	 * m_soapClient; an unknown or too-short option throws here.
	 */
	public ArrayTest( String[] args	)
		throws Exception
	{
		super( args );
	}

	public void	testEchoIntegerArray()
		throws Exception
	{
		// Covers a positive value, a large negative value and zero.
		int[]	value = new int[] { 1234, -455512339, 0 };
		int[]	result = (int[])m_soapClient.invokeMethod(
										int[].class,
										SOAPACTION,
										"echoIntegerArray",
										new Class[] { int[].class },
										new String[] { "inputIntegerArray" },
										new Object[] { value } );
		printResponse( "echoIntegerArray" );

		String	test = result != null && result.length == value.length? "OK": "FAIL";
		// Stops at the first mismatch; a reply of another length fails before the loop.
		for( int i=0; test.equals("OK") && i < result.length; i++ ){
			test = value[i] == result[i]? "OK": "FAIL";
		}
		System.out.println( "******************** InteropTest.testEchoIntegerArray " + test );
		System.out.print( "******************** InteropTest.testEchoIntegerArray result: " );
		System.out.print("{ ");
		// Each element is followed by ", ", so a returned {1234, -455512339, 0} prints as "{ 1234,
		// -455512339, 0, }"; a null reply prints "{ }".
		for( int j=0; result != null && j < result.length; j++ ) {
			System.out.print(result[j]);
			System.out.print(", ");
		}
		System.out.println("}");
	}

	public void	testEchoFloatArray()
		throws Exception
	{
		// Includes a tiny negative value and zero; because elements are compared with ==, each
		// returned float must equal the sent one exactly.
		float[]	value = new float[] { 1234.5679f, -4.4444E-19f, 0 };
		float[]	result = (float[])m_soapClient.invokeMethod(
										float[].class,
										SOAPACTION,
										"echoFloatArray",
										new Class[] { float[].class },
										new String[] { "inputFloatArray" },
										new Object[] { value } );
		printResponse( "echoFloatArray" );

		// Same check as the integer test: a length test first, then elements until the first
		// mismatch.
		String	test = result != null && result.length == value.length? "OK": "FAIL";
		for( int i=0; test.equals("OK") && i < result.length; i++ ){
			test = value[i] == result[i]? "OK": "FAIL";
		}
		System.out.println( "******************** InteropTest.testEchoFloatArray " + test );
		System.out.print( "******************** InteropTest.testEchoFloatArray result: " );
		System.out.print("{ ");
		for( int j=0; result != null && j < result.length; j++ ) {
			System.out.print(result[j]);
			System.out.print(", ");
		}
		System.out.println("}");
	}

	public void	testEchoStringArray()
		throws Exception
	{
		// Mixes a null slot and an empty string with ordinary text, so the echo has to keep null
		// and "" distinct.
		String[]	value = new String[] { null, "Fuzzy", "Wuzzy", "" };
		String[]	result = (String[])m_soapClient.invokeMethod(
										String[].class,
										SOAPACTION,
										"echoStringArray",
										new Class[] { String[].class },
										new String[] { "inputStringArray" },
										new Object[] { value } );
		printResponse( "echoStringArray" );

		String	test = result != null && result.length == value.length? "OK": "FAIL";
		for( int i=0; test.equals("OK") && i < result.length; i++ ){
			// A null returned slot passes only if the sent slot was null; otherwise String.equals
			// decides, so a sent "" that comes back as null fails.
			if( result[i] == null ) {
				test = value[i] == null? "OK": "FAIL";
			}
			else {
				test = result[i].equals( value[i] )? "OK": "FAIL";
			}
		}
		System.out.println( "******************** InteropTest.testEchoStringArray " + test );
		System.out.print( "******************** InteropTest.testEchoStringArray result: " );
		System.out.print("{ ");
		for( int i=0; result != null && i < result.length; i++ ) {
			System.out.print(result[i]);
			System.out.print(", ");
		}
		System.out.println("}");
	}

	public void	testEcho2DStringArray()
		throws Exception
	{
		// Registers the same row-major converter class name under both the request and the
		// response Array keys before the call is made.
		m_soapClient.putTypeMapping( "conversion.request.Array"
								   , "org.apache.cocoon.processing.soap.conversion.ArrayRowMajorConverter" 
								   );
		m_soapClient.putTypeMapping( "conversion.response.Array"
								   , "org.apache.cocoon.processing.soap.conversion.ArrayRowMajorConverter"
								   );
		// Three rows of four, each row holding a null, two strings and an empty string.
		String[][]	value = new String[][]{ { null, "AFuzzy", "aWuzzy", "" },
										  	{ null, "BFuzzy", "bWuzzy", "" },
										  	{ null, "CFuzzy", "cWuzzy", "" } };
		String[][]	result = (String[][])m_soapClient.invokeMethod(
										String[][].class,
										SOAPACTION,
										"echo2DStringArray",
										new Class[] { String[][].class },
										new String[] { "input2DStringArray" },
										new Object[] { value } );
		printResponse( "echo2DStringArray" );

		// Only a non-null reply is checked; rows and elements are printed for inspection, not
		// compared with the sent array.
		String	test = result != null? "OK": "FAIL";
		System.out.println( "******************** InteropTest.testEcho2DStringArray " + test );
		System.out.print( "******************** InteropTest.testEcho2DStringArray result: " );
		System.out.println("{ ");
		for( int i=0; result != null && i < result.length; i++ ) {
			System.out.print("{ ");
			for( int j=0; j < result[i].length; j++ ) {
				if( result[i][j] == null ) {
					System.out.print("null");
				}
				else {
					// Strings are quoted so an empty string prints as "" and is told apart from a
					// null slot, e.g. the first sent row would print as { null, "AFuzzy",
					// "aWuzzy", "", }.
					System.out.print("\""+result[i][j]+"\"");
				}
				System.out.print(", ");
			}
			System.out.println("}");
		}
		System.out.println("}");
	}

	public static void main( String[] args )
		throws Exception
	{
		// Runs all four array tests on one instance, including the two-dimensional one that
		// BaseTest leaves out; an exception from any test stops the rest.
		ArrayTest	interop = new ArrayTest( args );
		interop.testEchoIntegerArray();
		interop.testEchoFloatArray();
		interop.testEchoStringArray();
		interop.testEcho2DStringArray();
	}
}
