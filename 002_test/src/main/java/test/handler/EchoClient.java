/*
 * Calls one scalar echo method over SOAP and prints the value it returns. args[0] picks the method
 * and the parameter type; args[1] is parsed into the argument, except for EchoDate, which sends
 * the current time. The primitive class goes into inputs while the value itself is boxed, because
 * values is an Object array.
 */
package test.handler;

import com.hp.soap.client.SoapClient;

import java.net.URL;
import java.util.Date;

public class EchoClient
{
	public static void main(String args[]) throws Exception
	{
		URL url = new URL("http://localhost:80/rpc/echo"); 
		SoapClient client = new SoapClient(url);

		Class [] inputs = new Class[1];
		String [] names = new String[1];
		names[0] = "arg1";
		Object [] values = null;

		if ("EchoString".equals(args[0]))
		{
			inputs[0] = String.class;
			values = new Object[1];
			values[0] = args[1];
		}
		else if ("EchoInt".equals(args[0]))
		{
			inputs[0] = int.class;
			values = new Object[1];
			// A string that is not a valid int throws NumberFormatException here, before any
			// request is sent.
			values[0] = new Integer(args[1]);
		}
		else if ("EchoSbyte".equals(args[0]))
		{
			inputs[0] = byte.class;
			values = new Object[1];
			values[0] = new Byte(args[1]);
		}
		else if ("EchoShort".equals(args[0]))
		{
			inputs[0] = short.class;
			values = new Object[1];
			values[0] = new Short(args[1]);
		}
		else if ("EchoLong".equals(args[0]))
		{
			inputs[0] = long.class;
			values = new Object[1];
			values[0] = new Long(args[1]);
		}
		else if ("EchoBool".equals(args[0]))
		{
			inputs[0] = boolean.class;
			values = new Object[1];
			// new Boolean maps any text other than "true", in any case, to false, so this branch
			// never throws on args[1].
			values[0] = new Boolean(args[1]);
		}
		else if ("EchoFloat".equals(args[0]))
		{
			inputs[0] = float.class;
			values = new Object[1];
			values[0] = new Float(args[1]);
		}
		else if ("EchoDouble".equals(args[0]))
		{
			inputs[0] = double.class;
			values = new Object[1];
			values[0] = new Double(args[1]);
		}
		else if ("EchoDate".equals(args[0]))
		{
			inputs[0] = Date.class;
			values = new Object[1];
			values[0] = new Date();
		}
		else
		{
			throw new IllegalArgumentException("Unknown echo method: " + args[0]);
		}
			
		// inputs[0] serves as both the return type and the only parameter type.
		Object result = client.invokeMethod(inputs[0], "namespace", args[0], inputs, names, values);
		System.out.println("Result: " + result); 
	}
}
