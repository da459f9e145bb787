/*
 * Signs a serialized SOAP request as a request-message interceptor and returns the signed bytes
 * for the client to send.
 */
package com.hp.security.xml.soap.hpsoap;

import com.hp.soap.client.RequestMsgInterceptorIntf;
import com.hp.soap.client.SoapException;

public class RequestMsgSignerIceptor
    implements
        RequestMsgInterceptorIntf
{
    public byte[] transform(byte[] in)
        throws SoapException
    {
        try
        {
            return new EnvelopeSignerVerifier().signSoapEnvelope(in);
        }
        catch(Exception exc)
        {
            // A signing failure becomes a SoapException holding only the message text.
            throw new SoapException("RequestMsgSignerIceptor: exception during signing: " + exc.getMessage());
        }
        
    }
}
