package com.hp.soap.log;

import com.hp.soap.util.FileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The server's log: the file SoapServer.log in the working directory, so a server run as a separate
 * process and the process that started it read the same file.
 */
public class FileLogger extends Logger
{
	private static final String LOG_FILE = "SoapServer.log";

	private FileIO mFileIO = new FileIO(LOG_FILE);

	public void writeEntry(String entry)
	{
		synchronized (FileLogger.class)
		{
			String text = makeLogEntry(entry);
			if (mFileIO.getFile().length() == 0)
			{
				text = getLogFileDirectives() + text;
			}
			try
			{
				mFileIO.appendEntry(text);
			}
			catch (IOException e)
			{
				System.err.println(text + " (not logged: " + e + ")");
			}
		}
	}

	/**
	 * The file's last line; null when the file is missing or empty.
	 */
	public String getLastEntry()
	{
		File file = mFileIO.getFile();
		byte[] contents = new byte[(int) file.length()];
		try
		{
			FileInputStream in = new FileInputStream(file);
			int read = 0;
			int n;
			while ((read < contents.length) && ((n = in.read(contents, read, contents.length - read)) > 0))
			{
				read += n;
			}
			in.close();
		}
		catch (IOException e)
		{
			return null;
		}
		String text = new String(contents).trim();
		if (text.length() == 0)
		{
			return null;
		}
		return text.substring(text.lastIndexOf('\n') + 1).trim();
	}
}
