/*
 * Runs the base interop suite in a fixed order: the nine simple-type tests, three one-dimensional
 * array tests and the struct echo test. Each tester is built from the same args, so each one
 * parses the options again and creates its own client; the first exception ends the run.
 */
package com.hp.mw.soap.test.interop;

//**************************************************************************
//Runs the base SoapRPC interop tests
//**************************************************************************
public class BaseTest
{
	public static void	main( String[] args )
		throws Exception
	{
		SimpleTypeTest	sympletest = new SimpleTypeTest( args );
		sympletest.testEchoVoid();
		sympletest.testEchoDate();
		sympletest.testEchoBase64Binary();
		sympletest.testEchoHexBinary();
		sympletest.testEchoDecimal();
		sympletest.testEchoBoolean();
		sympletest.testEchoInteger();
		sympletest.testEchoFloat();
		sympletest.testEchoString();

		ArrayTest	arraytest = new ArrayTest( args );
		arraytest.testEchoIntegerArray();
		arraytest.testEchoFloatArray();
		arraytest.testEchoStringArray();

		StructTest	structtest = new StructTest( args );
		structtest.testEchoStruct();
	}
}
