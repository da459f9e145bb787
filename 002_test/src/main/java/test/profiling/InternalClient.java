/*
 * Measures how long the in-process router takes to handle an echoStringArray call. main parses
 * three positive command-line values (repeat count, array length, string length) and builds one
 * array of random digit strings. It serializes that array into a SOAP request once, then posts the
 * same request and response pair to the router the given number of times. Each elapsed time is
 * printed, followed by the integer average. Any exception, including bad arguments, is caught in
 * main and reported with its stack trace.
 */
package test.profiling;

import com.hp.soap.serialization.NamespaceMap;
import com.hp.soap.servlet.InternalRouter;
import com.hp.soap.xml.SoapEnvelope;
import com.hp.soap.xml.XMLUtil;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

import test.handler.EchoArrayTypes;
import test.tool.DummyHttpServletRequest;
import test.tool.DummyHttpServletResponse;
import test.tool.DummyServletOutputStream;

public class InternalClient
{

	public static void main (String [] args)
		throws Exception
	{
		try
		{
			// Exactly three arguments are required; otherwise the usage message is thrown and
			// printed by the catch below.
			if (args.length != 3)
			{
				throw new Exception("usage: java test.profiling.InternalClient <times> <arrayLength> <stringLength>");
			}

			int times = parsePositiveInt(args[0]);
			int arrayLength = parsePositiveInt(args[1]);
			int stringLength = parsePositiveInt(args[2]);

			System.out.println("build = " + "2001-04-11 03:43 pm");
			System.out.println("times = " + times);
			System.out.println("arrayLength = " + arrayLength);
			System.out.println("stringLength = " + stringLength);
		
			String [] data = makeStringArray(arrayLength, stringLength);
			
			InternalRouter router = new InternalRouter()
			{
				public ServletConfig getServletConfig()
				{
					return null;
				}
			};
			router.init();
			
			// The request and response are built once, outside the loop, so only doPost is timed.
			DummyHttpServletRequest request = makeEchoStringArraySoapRequest(data);
			DummyHttpServletResponse response = makeEmptySoapResponse();
			long elapsedTime, totalTime = 0;
			for (int i = 0; i < times; i++)
			{
				elapsedTime = timeDoPost(router, request, response);
				totalTime += elapsedTime;
				System.out.println("elapsedTime = " + elapsedTime);
			}
			// Integer division truncates: a total of 25 ms over 3 runs prints 8.
			System.out.println("average time = " + (totalTime/times));
		}
		catch (Exception ex)
		{
			System.out.println("an exception occurred");
			ex.printStackTrace();
		}
		
		System.out.println("program terminating");
	}

	private static DummyHttpServletRequest makeEchoStringArraySoapRequest (String[] value) throws Exception
	{
		String path = "/rpc/interop/EchoService";		
		String SERVICE = EchoArrayTypes.class.getName();
		String METHOD = "echoStringArray";

	    // These four values are parallel inputs to makeSoapBodyElement, describing the
	    // echoStringArray signature and its single argument arg1.
	    Class returnType = String[].class;
	    Class[] argTypes = { String[].class };
	    String[] argNames = { "arg1" };
	    Object[] argValues = { value };

		SoapEnvelope envelope = new SoapEnvelope();
		Element soapBodyElement = envelope.makeSoapBodyElement(new NamespaceMap(),
			returnType, SERVICE, METHOD, argTypes, argNames, argValues);
				
		// The serialized body element is wrapped in an envelope that starts with an XML
		// declaration.
		String soapEnvelope =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ XMLUtil.elementToString(soapBodyElement)
			+ "</SOAP:Envelope>";

		DummyHttpServletRequest request = new DummyHttpServletRequest();
		request.setPathInfo(path);
		request.setHeader("soapAction", "EchoArrayTypes/EchoString");
		request.setHeader("content-type", "text/xml");
		request.setHeader("content-length", "" + soapEnvelope.length());
		request.setServerName("www.soap-test.example");
		request.setServerPort(8089);
		request.setMethod("POST");
		request.setPayload(soapEnvelope.getBytes());
		request.setRequestURI(new StringBuffer()
			.append("/servlet")
			.append(path)
			.toString());		
		return request;	
	}

	private static DummyHttpServletResponse makeEmptySoapResponse()
	{
		DummyHttpServletResponse response = new DummyHttpServletResponse();
		DummyServletOutputStream outputStream = new DummyServletOutputStream();
		response.setOutputStream(outputStream);
		return response;
	}

	public static String [] makeStringArray (int arrayLength, int stringLength)
	{
		// Non-positive sizes return null; main never passes them, because parsePositiveInt rejects
		// them first.
		if ((arrayLength <= 0) || (stringLength <= 0))
		{
			return null;
		}
		String [] array = new String [arrayLength];
		StringBuffer buffer;
		for (int i = 0; i < arrayLength; i++)
		{
			buffer = new StringBuffer();
			for (int j = 0; j < stringLength; j++)
			{
				// Each character is a random decimal digit: random() is below 1, so
				// floor(random()*10) runs from 0 to 9. With lengths 2 and 3 the result might be
				// {"407","918"}.
				buffer.append((int) Math.floor(Math.random()*10));
			}
			array[i] = buffer.toString();
		}
		return array;
	}

	private static DummyHttpServletRequest makeToUpperSoapRequest ()
	{
		String path = "/rpc/StringUtil";		
		String soapEnvelope =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<SOAP:Body xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<toUpper xmlns=\"YourChoiceOfNamespace\">" +
					"<arg1>make this uppercase</arg1>" +
				"</toUpper>" +
				"</SOAP:Body>" +
				"</SOAP:Envelope>";
			

		DummyHttpServletRequest request = new DummyHttpServletRequest();
		request.setPathInfo(path);
		request.setHeader("soapAction", "StringUtil/toUpper");
		request.setHeader("content-type", "text/xml");
		request.setHeader("content-length", "" + soapEnvelope.length());
		request.setServerName("www.soap-test.example");
		request.setServerPort(8089);
		request.setMethod("POST");
		request.setPayload(soapEnvelope.getBytes());
		request.setRequestURI(new StringBuffer()
			.append("/servlet")
			.append(path)
			.toString());		
		return request;	
	}

	static int parsePositiveInt (String string)
		throws Exception
	{
		int number;
		try
		{
			number = Integer.parseInt(string);
		}
		catch (Exception ex)
		{
			// Any parse failure, such as "abc" or a value beyond the int range, becomes a generic
			// Exception with this message.
			throw new Exception("unable to parse <value>: argument must be a positive number");
		}
		// Zero and negative values are rejected, so times is at least 1 and the average in main
		// never divides by zero.
		if (number <= 0)
		{
			throw new Exception("error: <value> must be a positive number");
		}
		return number;
	}

	static long timeDoPost(InternalRouter router, HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		// Measured in wall-clock milliseconds, so a call faster than the clock's resolution can
		// report 0.
		long startTime = System.currentTimeMillis();
		router.doPost(request, response);
		long endTime = System.currentTimeMillis();
		return endTime - startTime;
	}

}
