package com.hp.soap.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A text file that entries are appended to, one a line.
 */
public class FileIO
{
	public static final String LINE_SEPARATOR = SoapConstants.NL;

	private File mFile;

	public FileIO(String path)
	{
		mFile = new File(path);
	}

	/**
	 * Appends the entry and a line separator; the file is created when missing.
	 */
	public void appendEntry(String entry) throws IOException
	{
		FileWriter out = new FileWriter(mFile, true);
		try
		{
			out.write(entry + LINE_SEPARATOR);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Deletes the file; a missing file is no failure.
	 */
	public void delete()
	{
		mFile.delete();
	}

	public File getFile()
	{
		return mFile;
	}
}
