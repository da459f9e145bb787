package com.hp.soap.log;

import com.hp.soap.util.FileIO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A log of one-line entries, each starting with the date and time.
 */
public abstract class Logger
{
	public abstract void writeEntry(String entry);

	/**
	 * The last entry written, or null when there is none.
	 */
	public abstract String getLastEntry();

	/**
	 * The entry as written: date, time and the text, e.g. "2003-05-01 12:00:00 SOAP server started on port 80."
	 */
	protected String makeLogEntry(String text)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text;
	}

	/**
	 * The lines that open a log (W3C extended log format directives).
	 */
	protected String getLogFileDirectives()
	{
		return "#Version: 1.0" + FileIO.LINE_SEPARATOR
			+ "#Fields: date time x-message" + FileIO.LINE_SEPARATOR;
	}
}
