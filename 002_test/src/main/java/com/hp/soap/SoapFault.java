package com.hp.soap;

/**
 * A SOAP 1.1 Fault element.
 */
public class SoapFault
{
	private String mCode;
	private String mFaultString;
	private String mDetail;

	/**
	 * @param code "Client" or "Server", written as SOAP:Client or SOAP:Server.
	 */
	public SoapFault(String code, String faultString)
	{
		this(code, faultString, null);
	}

	/**
	 * @param detail Text of the detail element; none is written when null.
	 */
	public SoapFault(String code, String faultString, String detail)
	{
		mCode = code;
		mFaultString = faultString;
		mDetail = detail;
	}

	/**
	 * The &lt;SOAP:Fault&gt; element; the SOAP prefix is declared by the envelope around it.
	 */
	public String toString()
	{
		return "<SOAP:Fault><faultcode>SOAP:" + mCode + "</faultcode><faultstring>" + escape(mFaultString)
			+ "</faultstring>" + ((mDetail == null) ? "" : "<detail>" + escape(mDetail) + "</detail>") + "</SOAP:Fault>";
	}

	private static String escape(String text)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			out.append((c == '&') ? "&amp;" : (c == '<') ? "&lt;" : (c == '>') ? "&gt;" : String.valueOf(c));
		}
		return out.toString();
	}
}
