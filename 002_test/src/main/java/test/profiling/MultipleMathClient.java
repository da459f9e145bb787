/*
 * Concurrency load client. main reads a URL, an operation name, two integers and a thread count
 * from the arguments and stores the call parameters in static fields shared by all threads. It
 * then starts that many threads. Each thread loops forever, invoking the remote operation through
 * its own SoapClient and checking the result against the sum of the two values. Passes and
 * failures are counted separately in each thread.
 */
package test.profiling;

import com.hp.soap.client.SoapClient;

import java.net.URL;

/**
 * This class is used to test concurrency.
 */
public class MultipleMathClient extends Thread
{
	public static void main (String [] args)
		throws Exception
	{
		String url = args[0];
		mOperation = args[1];
		String value1 = args[2];
		String value2 = args[3];
		// Fewer than five arguments throws ArrayIndexOutOfBoundsException; non-numeric numbers
		// throw NumberFormatException.
		int threads = Integer.parseInt(args[4]);

		mURL = new URL(url);
		mArgTypes = new Class[] { int.class, int.class };
		mArgNames = new String[] { "arg1", "arg2" };
		mArgArray = new Object[] { new Integer(value1), new Integer(value2) };

		// All static fields are set before any thread starts.
		for (int i = 0; i < threads; i++)
		{
			new MultipleMathClient(i).start();
		}
	}

	public MultipleMathClient (int number)
	{
		// The thread name is its index and prefixes every line that message prints.
		super("" + number);
	}

	private void message (String result, String message)
	{
		System.out.println(getName() + ": " + pass + "/" + (pass + fail) + " " + result + " " + message);
	}

	public void performMath () throws Exception
	{
		SoapClient client = new SoapClient(mURL);
		client.setSocketTimeout(30000);

		int actual = ((Integer) client.invokeMethod(
			int.class,
			"namespace", mOperation, mArgTypes, mArgNames, mArgArray)).intValue();

		int value1 = ((Integer) mArgArray[0]).intValue();
		int value2 = ((Integer) mArgArray[1]).intValue();

		boolean failure = false;
		// The expected value is always the sum, whatever operation was named; e.g. 3 and 4 expect
		// 7.
		if (actual != value1 + value2) failure = true;

		String result;
		if (failure)
		{
			result = "Fail";
			fail++;
		}
		else
		{
			result = "Pass";
			pass++;
		}
		message(result, value1 + " + " + value2 + " = " + actual);
	}


	public void run ()
	{
		while (true)
		{
			try
			{
				performMath();
			}
			catch (Throwable t)
			{
				// Any Throwable, such as a timeout past the 30000 ms socket limit, counts as a
				// failure, and the loop keeps going.
				fail++;
				message("Error", t.toString());
			}
		}
	}


	// ---------------------------- PRIVATE -----------------------------

	private static URL mURL;
	private static Class [] mArgTypes;
	private static String [] mArgNames;
	private static Object [] mArgArray;
	private static String mOperation;

	/**
	 * Per-thread counters; message prints passes over total attempts, e.g. 4/5.
	 */
	private int pass;
	private int fail;	
}
