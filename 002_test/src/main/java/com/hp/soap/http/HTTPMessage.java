package com.hp.soap.http;

import com.hp.soap.util.SoapConstants;

/**
 * Builds the header block of an HTTP POST that carries a SOAP message, up to and including the
 * empty line.
 */
public class HTTPMessage implements SoapConstants
{
	/**
	 * @param soapActionValue the SOAPAction value, already quoted
	 * @param closeConnection adds "Connection: close"
	 */
	public static String makeHTTPHeaders(String host, String requestUri, String soapActionValue, int contentLength, boolean closeConnection)
	{
		return makeHeaders(host, requestUri, soapActionValue, "text/xml; charset=utf-8", contentLength, closeConnection);
	}

	/**
	 * The same for a multipart/related message whose parts are separated by the boundary.
	 */
	public static String makeHTTPMIMEHeaders(String host, String requestUri, String soapActionValue, String boundary, int contentLength, boolean closeConnection)
	{
		return makeHeaders(host, requestUri, soapActionValue, "multipart/related; type=\"text/xml\"; boundary=\"" + boundary + "\"", contentLength, closeConnection);
	}

	private static String makeHeaders(String host, String requestUri, String soapActionValue, String contentType, int contentLength, boolean closeConnection)
	{
		// a URL without a path gives an empty request URI
		StringBuffer sb = new StringBuffer("POST ").append(requestUri.length() == 0 ? "/" : requestUri).append(" HTTP/1.0").append(CRLF);
		sb.append("Host: ").append(host).append(CRLF);
		sb.append("Content-Type: ").append(contentType).append(CRLF);
		sb.append("Content-Length: ").append(contentLength).append(CRLF);
		sb.append("SOAPAction: ").append(soapActionValue).append(CRLF);
		if (closeConnection)
			sb.append("Connection: close").append(CRLF);
		return sb.append(CRLF).toString();
	}
}
