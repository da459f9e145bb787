/*
 * Holds one part of a MIME message, as MIME builds it.
 */
package com.hp.soap.handlerAPI;

/**
 * One part of a MIME message.
 */
public class MIMEPart
{
	/**
	 * Read directly by MIME.getMIMEPart to match references; held without angle brackets, null
	 * when the part has no such header.
	 */
	String mContentId;
	String mContentLocation;
	private byte[] mContents;

	MIMEPart(String contentId, String contentLocation, byte[] contents)
	{
		mContentId = contentId;
		mContentLocation = contentLocation;
		mContents = contents;
	}

	public byte[] getContents()
	{
		return mContents;
	}
}
