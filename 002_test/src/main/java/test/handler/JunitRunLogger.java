/*
 * Appends one entry to JunitRuns.log through FileIO and passes any IOException on to the caller.
 */
package test.handler;

import com.hp.soap.util.FileIO;

import java.io.IOException;

public class JunitRunLogger
{
	public static void writeClickEntry(String entry)
		throws IOException
	{
		FileIO fileIO = new FileIO("JunitRuns.log");
		fileIO.appendEntry(entry);
	}
}
