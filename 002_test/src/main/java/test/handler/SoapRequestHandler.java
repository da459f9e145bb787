/*
 * Echoes a request back to the caller. doRequest records the URL remainder, body and header in
 * static fields that tests can read, then reparses body and header, renames each wrapped element
 * to "container", and sends them as the response. initStaticFields puts placeholder text into
 * those fields. The fields are shared by every instance and thread, so each request overwrites
 * what the previous one stored.
 */
package test.handler;

import com.hp.soap.HandlerException;
import com.hp.soap.client.SoapBody;
import com.hp.soap.client.SoapHeader;
import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SoapRequest;
import com.hp.soap.handlerAPI.SoapResponse;
import com.hp.soap.xml.SoapDOM;

public class SoapRequestHandler extends com.hp.soap.handlerAPI.SoapRequestHandler
{
    public static String mURL;
    public static String mBody;
    public static String mHeader;

    public static void initStaticFields()
    {
        mURL = "URL was not set";
        mBody = "Body was not set";
        mHeader = "Header was not set";
    }

    public void doRequest(SoapRequest soapRequest, SoapResponse response) throws HandlerException
    {
        SoapDOM soapDOM;
        ElementWrapper body = null;
        ElementWrapper header = null;

        mURL = soapRequest.getURLRemainder();
        mBody = soapRequest.getSoapBody();
        mHeader = soapRequest.getSoapHeader();

        // A body that fails to parse leaves body null, and the response body is then set to null
        // instead of the request failing.
        try
        {
            soapDOM = new SoapDOM(mBody);
            body = new SoapBody(soapDOM.getRoot());
            body.rename("container");
        }
        catch (Exception ex)
        {
            // just leave it null
        }

        // The header is parsed only when the request has one; otherwise null is passed to
        // addSoapHeader.
        if (mHeader != null)
        {
            try
            {
                soapDOM = new SoapDOM(mHeader);
                header = new SoapHeader(soapDOM.getRoot());
                header.rename("container");
            }
            catch (Exception ex)
            {
                // just leave it null
            }
        }

        response.addSoapHeader((header == null) ? null : header.toString());
        response.setSoapBody((body == null) ? null : body.toString());
    }
}
