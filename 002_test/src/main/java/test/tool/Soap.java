package test.tool;

import com.hp.soap.Headers;
import com.hp.soap.MessageEngine;
import com.hp.soap.config.HandlerMap;
import com.hp.soap.util.SoapConstants;
import com.hp.soap.xml.SoapWrapper;

import test.handler.URLMessage;

/**
 * Test helpers for building SOAP requests and running them through a MessageEngine.
 *
 * This class uses methods in the com.hp.soap package.
 */
public class Soap extends SoapWrapper implements SoapConstants {

    /**
     * The opening tag is left open so makeHeader can put attributes before the closing '>'.
     */
    private static final String INCOMPLETE_PREFIX_HEADER = "<SOAP:Header ";


    /**
     *  Builds request headers for the /test path: the given header line, a content length header,
     *  a SOAPAction header for URLMessage and a "connection: close" header.
     */
    public static Headers createURLHandlerHeaders(String firstLinesOfHeaders, int contentLength) {
        String path = "/test";
        Headers headers = new Headers();
        headers.setRequestLine(path);
        // The line is passed as given, for example "content-type:text/xml".
        headers.setHeader(firstLinesOfHeaders);
        // Callers pass String.length(), which matches the byte count of the body only for
        // single-byte text.
        headers.setHeader("content-length", "" + contentLength);
        headers.setHeader("SOAPAction", URLMessage.uri + "#" + URLMessage.methodName);
        headers.setHeader("connection", "close");
        return headers;
    }

    /**
     *  Execute the Soap request through a MessageEngine and return what was
     *  written to the request socket.
     */
    private static String executeRequest(String request, HandlerMap map)
        throws Exception {
            // getBytes() encodes with the platform default charset.
            DummySocket socket = new DummySocket(request.getBytes());
            MessageEngine engine = new MessageEngine(map);
            engine.setSocket(socket);
            engine.doRequest(MessageEngine.getMessageEndpoint());
            // The result is read only after doRequest has returned.
            return socket.getResultString();
    }
    /**
     * Returns string for header <SOAP:Header>...</SOAP:Header>
     * Parameter value must appear between a start and end tag. May be incomplete markup.
     * Example :  <SOAP:Header SOAP:mustUnderstand="1">true</SOAP:Header>
     *
     */
    public static String makeHeader(String attributes,
                                            String value)  {
        // Example: makeHeader("SOAP:mustUnderstand=\"1\"", "true") gives <SOAP:Header
        // SOAP:mustUnderstand="1">true</SOAP:Header>, with two spaces because the prefix already
        // ends in one.
        return INCOMPLETE_PREFIX_HEADER + " " + attributes + ">" + value + "</SOAP:Header>";
    }

    /**
     * Create a soap payload without an xml directive:
     *  the passed xml is wrapped in a body and an envelope.
     *  Note: headerAndOrBodyXML must contain well-formed xml
     */
    public static String makePayloadWithNoXmlHeader(String headerAndOrBodyXML) {
        // The body is wrapped first and then the envelope, giving envelope > body > the passed
        // xml.
        String body = wrapWithBody(headerAndOrBodyXML);
        return wrapWithEnvelope(body);

    }
    /**
     * Creates the request which URLMessage needs to respond to the request.
     * Leaves the generation of the http headers to the Headers class.
     *
     */
    public static String makeURLHandlerRequst() {
        // content type : text/xml
        String contentType = "content-type:text/xml";
        String payload = makePayload(
                "<m:getURL xmlns:m=\"someURI\"/>");
        Headers headers = createURLHandlerHeaders(contentType, payload.length());

        // The extra CRLF after the headers makes the blank line that separates the headers from
        // the payload.
        return "" + headers + "\r\n" + payload;
    }
    /**
     * Sends a request to a MessageEngine with a handler mapped at /test
     * and returns the reply.
     *
     * This method is used by tests that want to execute a soap request without
     * having a web service to process it.
     * The advantage of using this method is that all the wiring up of the HandlerMap is done.
     */
    public static String sendAndGetTestResponse(byte [] request, String handlerClassName)
        throws Exception {
        DummySocket socket = new DummySocket(request);
        HandlerMap map = new HandlerMap();
        // The exact path "/test" matches the request line that createURLHandlerHeaders sets.
        // handlerClassName is registered for that path.
        map.addHandler("/test", handlerClassName);
        MessageEngine engine = new MessageEngine(map);
        engine.setSocket(socket);
        // run() is called directly, so the request is handled on the calling thread before the
        // result is read.
        engine.run();
        return socket.getResultString() ;
    }
    /**
     * Sends a request to a MessageEngine with an empty HandlerMap and returns the reply.
     *
     * This method is used by tests that want to execute a soap request without
     * having a web service to process it.
     */
    public static String sendAndGetTestResponse(String request) throws Exception {
        // No handler is registered for any path.
        return executeRequest(request, new HandlerMap());
    }
    /**
     * Sends a request to a MessageEngine with a handler mapped at /test
     * and returns the reply.
     *
     * This method is used by tests that want to execute a soap request without
     * having a web service to process it.
     * The advantage of use is that all the wiring up of the HandlerMap is done.
     */
    public static String sendAndGetTestResponse(String req, String handlerClassName)
        throws Exception {
        HandlerMap map = new HandlerMap();
        map.addHandler("/test", handlerClassName);
        return executeRequest(req, map) ;
    }
    /**
     * Sends a request to a MessageEngine and returns the reply.
     * The difference between this and the other method with two paramaters is that this
     * method maps the handler at /test/* so there may be something after the named handler.
     *
     * This method is used by tests that want to execute a soap request without
     * having a web service to process it.
     * The advantage of use is that all the wiring up of the HandlerMap is done.
     */
    public static String sendAndGetTestResponseWithRemainder(String request, String handlerClassName)
        throws Exception {
        HandlerMap map = new HandlerMap();
        // The wildcard lets request paths with further segments after /test reach the handler.
        map.addHandler("/test/*", handlerClassName);
        return executeRequest(request, map);
    }

}
