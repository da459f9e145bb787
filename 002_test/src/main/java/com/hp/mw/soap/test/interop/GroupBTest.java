/*
 * Runs the group B interop tests: the two-dimensional String array echo from ArrayTest and five
 * struct-based tests from StructTest, each tester built from the same command-line args. An
 * exception from any test ends the run, since main rethrows it.
 */
package com.hp.mw.soap.test.interop;

//**************************************************************************
//Runs the group B SoapRPC interop tests
//**************************************************************************
public class GroupBTest
{
	public static void	main( String[] args )
		throws Exception
	{
		ArrayTest	arraytest = new ArrayTest( args );
		arraytest.testEcho2DStringArray();

		StructTest	structtest = new StructTest( args );
		structtest.testEchoStructArray();
		structtest.testEchoNestedStruct();
		structtest.testEchoSimpleTypesAsStruct();
		structtest.testEchoStructAsSimpleTypes();
		structtest.testEchoNestedArray();
	}
}
