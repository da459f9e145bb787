package com.hp.soap.client;

/** <p>
 * This interface is to be implemented by the user if there be need for some custom
 * processing of a reply message received by the SoapClient.</p>
 *
 */
public interface ReplyMsgInterceptorIntf
{
	/**
	 * Returns the bytes that stand in for replyMsgIn; failures are reported as SoapException.
	 */
	public byte[] transform(byte[] replyMsgIn) throws SoapException;
}
