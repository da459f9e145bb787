package com.hp.soap.client;

/** <p>
 * This interface is to be implemented by the user if there be need for some custom
 * processing of the serialized request message before the SoapClient sends it.</p>
 *
 */
public interface RequestMsgInterceptorIntf
{
	/**
	 * SoapClient sends the returned bytes and sizes Content-Length from them, not from reqMsgIn.
	 */
	public byte[] transform(byte[] reqMsgIn) throws SoapException;
}
