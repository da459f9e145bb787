/*
 * Sends one array to an echo method over SOAP and prints the first three elements of the reply.
 * args[0] names the method and chooses both the array type and its contents; for the numeric and
 * boolean cases args[1] becomes the first element.
 */
package test.handler;

import com.hp.soap.client.SoapClient;

import java.lang.reflect.Array;
import java.net.URL;
import java.util.Date;

public class EchoArrayClient
{
	public static void main(String args[]) throws Exception
	{
		// Requests go to a fixed endpoint on the local host, port 80.
		URL url = new URL("http://localhost:80/rpc/array"); 
		SoapClient client = new SoapClient(url);

		Class [] inputs = new Class[1];
		String [] names = new String[1];
		// The single parameter is always sent under the name "arg1".
		names[0] = "arg1";
		Object [] values = null;

		if ("EchoString".equals(args[0]))
		{
			inputs[0] = String[].class;
			values = new Object[1];
			String[] array = new String[3];
			array[0] = "abc";
			array[1] = "xyz";
			array[2] = "last String   ";
			values[0] = array;
		}
		else if ("EchoInt".equals(args[0]))
		{
			inputs[0] = int[].class;
			values = new Object[1];
			// Only two elements are set, so the third is sent as the int default 0.
			int[] array = new int[3];
			array[0] = 1;
			array[1] = -1;
			values[0] = array;
		}
		else if ("EchoSbyte".equals(args[0]))
		{
			inputs[0] = byte[].class;
			values = new Object[1];
			// args[1] is parsed into the first of three bytes, so a missing or unparsable args[1]
			// throws before any request is sent.
			values[0] = new byte[] { Byte.parseByte(args[1]), 1, -1 };
		}
		else if ("EchoShort".equals(args[0]))
		{
			inputs[0] = short[].class;
			values = new Object[1];
			values[0] = new short[] { Short.parseShort(args[1]), 1, -1 };
		}
		else if ("EchoLong".equals(args[0]))
		{
			inputs[0] = long[].class;
			values = new Object[1];
			values[0] = new long[] { Long.parseLong(args[1]), 1, -1 };
		}
		else if ("EchoBool".equals(args[0]))
		{
			inputs[0] = boolean[].class;
			values = new Object[1];
			values[0] = new boolean[] { Boolean.valueOf(args[1]).booleanValue(), true, false };
		}
		else if ("EchoFloat".equals(args[0]))
		{
			inputs[0] = float[].class;
			values = new Object[1];
			values[0] = new float[] { Float.parseFloat(args[1]), 1, -1 };
		}
		else if ("EchoDouble".equals(args[0]))
		{
			inputs[0] = double[].class;
			values = new Object[1];
			values[0] = new double[] { Double.parseDouble(args[1]), 1, -1 };
		}
		else if ("EchoDate".equals(args[0]))
		{
			inputs[0] = Date[].class;
			values = new Object[1];
			// new Date(0) is the epoch; the other two dates are taken at the time of the call.
			values[0] = new Date[] { new Date(), new Date(0), new Date() };
		}
		else
		{
			throw new IllegalArgumentException("Unknown echo method: " + args[0]);
		}
			
		// inputs[0] serves both as the expected return type and as the one parameter type.
		Object result = client.invokeMethod(inputs[0], "namespace", args[0], inputs, names, values);
		// Array.get reads any array type and boxes the element; a reply with fewer than three
		// elements throws ArrayIndexOutOfBoundsException.
		Object result1 = Array.get(result, 0);
		Object result2 = Array.get(result, 1);
		Object result3 = Array.get(result, 2);
		// Each value is wrapped in dollar signs so that leading or trailing spaces, as in "last
		// String   ", stay visible.
		System.out.println("Result: $" + result1 + "$, $" + result2 + "$, $" + result3 + "$"); 
	}
}
