package com.hp.soap.util;

/**
 * Line ends used when writing source text and HTTP messages.
 */
public interface SoapConstants
{
	String NL = System.getProperty("line.separator");
	String CRLF = "\r\n";
}
