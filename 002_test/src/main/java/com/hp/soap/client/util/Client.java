package com.hp.soap.client.util;

import com.hp.soap.client.SoapException;
import com.hp.soap.http.HTTPMessage;
import com.hp.soap.util.HTTPResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

/**
 * A simple HTTP client that reads and writes messages over sockets.
 * This client supports use of a proxy server. However, it does not support login credentials to connect
 * to the SOAP server or proxy server.
 */
public class Client
{
  /**
   * Represents the "Response" from the server...this inner class is specific to this HTTP client.
   * It gathers all the return message data sent back from the server.
   */
  class Response
  {
    /**
     * A pointer to the client object that created me. It contains
     * information such as the SOAP endpoint URL.
     */
    final Client hostingObject;
    /**
     * The Socket from which the response is read.
     */
    private final Socket connection;
    /**
     * Collects the header lines, each ending in "\r\n", followed by the body characters.
     */
    private String messageReturn = "";
    /**
     * A pointer to the Socket's input stream, in case this object needs
     * to close the connection
     */
    private BufferedReader in = null;
    private boolean closeSocket = false;
    private String line;
    /**
     * This stays 0 when no Content-Length header arrives, and then no body is read.
     */
    private int contentLength = 0;

    /**
     * Construct a new Response object on behalf of the client and the connection it already reserved
     * @param owner the client that created this response
     * @param receivedConnection the socket to read the response from
     */
    public Response(Client owner, Socket receivedConnection)
    {
      hostingObject = owner;
      connection = receivedConnection;
    }

    /**
     * Reads the response headers and then as many body bytes as the Content-Length header announces.
     * The connection is closed when the server sent "Connection: close".
     *
     * @return the headers and body read from the connection
     */
    public String retrieve() throws IOException
    {
      try
      {
        // ISO-8859-1 gives one character per byte, so the body is counted in bytes as
        // Content-Length counts it.
        in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"));
        /*
         * first go through the headers till we encounter the 'content-length', which specifies how many bytes we have to extract.
         */
        while ((line = in.readLine()) != null)
        {
          messageReturn = messageReturn + line + "\r\n";
          // The status line has no colon, so it is kept in the text but never parsed.
          int colon = line.indexOf(":");
          if (-1 != colon)
          {
            String name = line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();

            if (name.equalsIgnoreCase("content-length"))
            {
              // A non-numeric value throws NumberFormatException out of retrieve.
              contentLength = Integer.parseInt(value);
            }
            else if (name.equalsIgnoreCase("connection") && "close".equals(value))
            {
              closeSocket = true;
              // Clearing the field makes the next getConnection open a new socket instead of
              // reusing this one.
              mFixedSocket = null;
            }
          }

          if ("".equals(line))
          {
            /*
             * an empty line ends the headers; the HTTP body immediately follows
             */
            break;
          }
        }

        /*
         * we now have the contentLength. read these many bytes
         */
        int i;
        byte[] body = new byte[contentLength];
        for (i = 0; i < contentLength; i++)
        {
          int c = in.read();
          if (-1 == c)
          {
            // end of stream before the announced length
            break;
          }
          body[i] = (byte)c;
        }
        // the body bytes are decoded with the platform default charset
        return messageReturn + new String(body, 0, i);
      }
      finally
      {
        // Without "Connection: close" the socket and the reader are left open, so the connection
        // can be reused.
        if (closeSocket)
        {
          connection.close();
          in.close();
        }
      }
    }
  }

  /**
   * The URL to which the SOAP service is listening at (i.e. the one where we are sending SOAP-formatted message)
   */
  private URL mURL;
  /**
   * If we are using an HTTP proxy, then this is its URL, which we use for making the connection
   */
  private URL mProxyURL;
  /**
   * The Socket object we are going to connect with $url when needed
   */
  private Socket mFixedSocket;
  /**
   * Timeout for the socket in milliseconds.
   * A negative value (the default is -1) leaves the socket's timeout unchanged.
   */
  private int mSocketTimeout = -1;

  /**
   * If we have been given a stream to write log data to, then a reference
   * to that stream is here; if not, it's null.
   */
  private PrintStream mLogStream;

  /**
   * Extra HTTP headers, keyed by header name.
   */
  private Properties mOptionalHeaders = new Properties();

  /**
   * The Class object representing the Socket class.
   * Since any class can be set through setSocketClass or
   * setFixedSocket, one should assume this object could
   * ultimately point to something other than the standard
   * java.net.Socket class.
   */
  private Class mSocketClass = Socket.class;

  /**
   * The last HTTP response received
   */
  private HTTPResponse m_httpResponse;

  /**
   * Set when SOAP client is required to check encoding returned from WS
   */
  private String m_encodingValidation = null;

  /**
   * Instantiate an HTTPClient object (i.e. an object of this class).
   * An HTTP client uses sockets (i.e. a Socket class) to send and
   * receive messages.
   * If no proxy URL is given, the Java properties http.proxyHost and
   * http.proxyPort are used when both are set.
   * @param endpointURL the URL for the SOAP server
   * @param proxyURL the URL for the proxy server
   */
  public Client(URL endpointURL, URL proxyURL)
  {
    if (endpointURL == null) throw new java.lang.IllegalArgumentException("Must specify the SOAP endpoint");
    mURL = endpointURL;
    mProxyURL = proxyURL;
    if (mProxyURL == null)
    {
      // retrieve java properties http.proxyHost and http.proxyPort, if any
      String proxyHost = System.getProperty("http.proxyHost"); //$NON-NLS-1$
      String proxyPort = System.getProperty("http.proxyPort"); //$NON-NLS-1$

      // throw an exception if only one of proxyHost/proxyPort is set
      if ((isPropertySet(proxyHost) && !isPropertySet(proxyPort)) || (!isPropertySet(proxyHost) && isPropertySet(proxyPort))) throw new RuntimeException("Java properties http.proxyHost and http.proxyPort must both be set"); //$NON-NLS-1$

      // A MalformedURLException from the two properties leaves mProxyURL null, so connections go
      // directly to the endpoint.
      if (proxyHost != null && proxyHost != "" && proxyPort != null && proxyPort != "") try //$NON-NLS-1$ //$NON-NLS-2$
      {
        System.out.println("using properties"); //$NON-NLS-1$
        mProxyURL = new java.net.URL("http://" + proxyHost + ":" + proxyPort); //$NON-NLS-1$ //$NON-NLS-2$
      }
      catch (MalformedURLException e)
      {
        // ignore and continue --> mProxyURL remains null
      }
    }
    // The default SOAPAction value is two double-quote characters. setHeader can replace it.
    setHeader("SOAPAction", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Returns a connection either by opening a new one
   * or by re-using the old connection depending upon the mode this object in this client class
   * has been set to operate
   *
   * @return a reference to a Socket object
   */
  public Socket getConnection() throws IOException
  {
    // Look for a fixed Socket object.
    if (mFixedSocket == null)
    {
      // https sockets come from SecuredSocket, and mSocketClass is not used for them. A socket set
      // through setFixedSocket is returned whatever the protocol.
      if ("https".equals(mURL.getProtocol())) //$NON-NLS-1$
        mFixedSocket = SecuredSocket.createSSLSocket(mURL, mProxyURL);
      else
      {
        URL url = null;

        // With a proxy the plain socket connects to the proxy host and port, not to the endpoint.
        if (mProxyURL == null) url = mURL;
        else url = mProxyURL;

        // Set port number to webserver's default value of 80 (which is not to be added to the Host: header) if user didn't specify one in the URL
        int port = url.getPort();
        if (port < 0) port = 80;

        try
        {
          // mSocketClass needs a public (String, int) constructor, and calling it connects at
          // once. A class that is not a Socket fails with ClassCastException at the cast.
          Constructor socketConstructor = mSocketClass.getConstructor(new Class[] { String.class, int.class });

          mFixedSocket = (Socket) socketConstructor.newInstance(new Object[] { url.getHost(), new Integer(port) });
        }
        catch (InvocationTargetException targetException)
        {
          // the socket constructor itself failed to connect
          throw new java.io.IOException("Unable to connect to: " + url.getHost() + ":" + port);
        }
        catch (InstantiationException shouldntHappenSinceSocketIsJavaLibrary)
        {
          shouldntHappenSinceSocketIsJavaLibrary.printStackTrace();
        }
        catch (IllegalAccessException shouldntHappenSinceSocketIsJavaLibrary)
        {
          shouldntHappenSinceSocketIsJavaLibrary.printStackTrace();
        }
        catch (NoSuchMethodException shouldntHappenSinceSocketIsJavaLibrary)
        {
          // the socket class has no public (String, int) constructor
          shouldntHappenSinceSocketIsJavaLibrary.printStackTrace();
        }
      }
    }
    // since we might be acquiring an old Socket object to which the SO_TIMEOUT was previously set, we might have to change it
    if (mSocketTimeout >= 0) mFixedSocket.setSoTimeout(mSocketTimeout);
    // A fixed socket is used for one exchange, because sendHTTPMessage clears it afterwards.
    return mFixedSocket;
  }

  /**
   * Retrieve the value of an HTTP optional header (the "optional" ( 0-N ) HTTP headers).
   *
   * @param headerName The header which we are after...the header key
   * @return the value of the header
   */
  private String getHTTPHeader(String headerName)
  {
    return mOptionalHeaders.getProperty(headerName);
  }

  /**
   * @return The actual URL part of ours that is going into the Request-Line (i.e. right after the POST)
   * For most users, this will be the file part of $url. However, if using a proxy server,
   * it will be the entire $url.
   */
  public String getMessageURL()
  {
    // A proxy needs the absolute URL in the request line. A direct connection sends only the path
    // and query from getFile().
    return (mProxyURL == null ? mURL.getFile() : mURL.toExternalForm());
  }

  /**
   * Get the response of the server, return the response message
   *
   * @param con the Socket on which to retrieve the response
   */
  public String getResponse(Socket con) throws IOException
  {
    Response r = new Response(this, con);
    /*
      * pull the HTTP response(s) from the server and return whatever the server sent back
    */
    return r.retrieve();
  }

  /**
   * Build the SOAP action header.
   *
   * @return The string for the SOAPAction: header
   */
  public String getSoapActionHeader()
  {
    return getHTTPHeader("SOAPAction"); //$NON-NLS-1$
  }

  /**
   * Retrieve the timeout on the socket.
   * This will return the exact timeout set, NOT the value
   * read back from the underlying socket implementation.
   *
   * @return the timeout in milliseconds. a value of 0 indicates "infinite" timeout
   */
  public int getSocketTimeout()
  {
    return mSocketTimeout;
  }

  /**
   * This returns the currently set SOAP endpoint URL.
   * It's mainly useful for determining whether the port
   * number was specified in the URL
   */
  public URL getURL()
  {
    return mURL;
  }

  /**
   * Check if property has been set
   * @param property A String representing the property
   */
  public boolean isPropertySet(String property)
  {
    if (property != null && property != "") return true; //$NON-NLS-1$
    return false;
  }

  /**
   * Build the HTTP headers, including the SOAPAction header.
   * @param messageLength Length of the message, itself.
   * @return The string containing all the HTTP headers defined by this client
   */
  public String makeHTTPHeaders(int messageLength)
  {
    String hostName;
    // Set port number to webserver's default value of 80 (which is not to be added to the Host: header) if user didn't specify one in the URL
    if (mURL.getPort() < 0) hostName = mURL.getHost();
    else hostName = mURL.getHost() + ":" + mURL.getPort();//$NON-NLS-1$

    return (HTTPMessage.makeHTTPHeaders(hostName, getMessageURL(), getSoapActionHeader(), messageLength, true));
  }

  /**
   * Extracts the Charset from the Content-Type
   * @param contentType Content-Type
   */
  private String getCharset(String contentType)
  {
    String result = ""; //$NON-NLS-1$

    // find the charset string
    int idx = contentType.indexOf("charset"); //$NON-NLS-1$

    //return first part of substring (contains the desired charset string)
    if (idx == -1) return result; //no charset
    //check if charset is the last entry
    int endIdx = contentType.indexOf(";", idx + 8); //$NON-NLS-1$
    //if endIdx==-1, we are at last entry
    if (endIdx == -1) endIdx = contentType.length();

    // idx + 8 skips "charset=". In "text/xml; charset=utf-8", idx is 10 and the result is "utf-8".
    result = contentType.substring(idx + 8, endIdx);
    return result;
  }

  /**
   * Sends an HTTP message and returns the parsed response.
   * It is kept public so that a user can call it
   * to send a 'non-SOAP' message as well as SOAP messages.
   * The socket is closed once the response has been read.
   *
   * Will throw a SoapException if the encoding returned by the WebService
   * client is different from the one that is set to validate
   *
   * @param httpHeaders the HTTP headers to send
   * @param httpMessage SoapMessage
   * @return HttpResponse received from WebService client
   *
   */
  public HTTPResponse sendHTTPMessage(String httpHeaders, byte[] httpMessage) throws SoapException, IOException
  {
    // First, send the constructed message to the SOAP server
    Socket con = getConnection();
    InputStream istream;

    try
    {
      // The headers and body are written and flushed before any response is read, on the same
      // socket.
      sendMessage(httpHeaders, httpMessage, con);

      // Receive the SOAP response from the server and get the returned SOAP message
      m_httpResponse = new HTTPResponse();
      istream = con.getInputStream();
      m_httpResponse.parse(istream);

      //Fetch the encoding of the SOAP response message's HTTP Content-Type header
      if (m_encodingValidation != null)
      {
        // The charset is trimmed and uppercased, so the expected encoding must be given in
        // uppercase to match.
        String soapResponseEncoding = getCharset(m_httpResponse.getContentType()).trim().toUpperCase();
        if (soapResponseEncoding.indexOf(m_encodingValidation) == -1) throw new SoapException("encoding is: " + soapResponseEncoding + ", but expect encoding is: " + m_encodingValidation); //$NON-NLS-1$ //$NON-NLS-2$
        else
        // strip surrounding quotes from the charset value
        if (soapResponseEncoding.length() != m_encodingValidation.length()) if (soapResponseEncoding.charAt(0) == '\'' || soapResponseEncoding.charAt(0) == '"') soapResponseEncoding = soapResponseEncoding.substring(1, soapResponseEncoding.length() - 1);

        if (!soapResponseEncoding.equals(m_encodingValidation)) throw new SoapException("encoding is: " + getCharset(m_httpResponse.getContentType()) + ", but expect encoding is: " + m_encodingValidation); //$NON-NLS-1$ //$NON-NLS-2$
      }
      if (mLogStream != null) mLogStream.println("\n\n" + m_httpResponse.getHeaders() + m_httpResponse.getContentsAsString()); //$NON-NLS-1$

      return m_httpResponse;
    }
    finally
    {
      // This runs even when writing, parsing or validation throws. Each call closes its socket,
      // and the next call opens a new one.
      con.close();
      mFixedSocket = null;
    }
  }

  /**
   * Valid only after sendHTTPMessage has run. Before that m_httpResponse is null and this throws
   * NullPointerException. The same holds for the two methods below.
   */
  public String dumpResponseHeaders()
  {
    return m_httpResponse.getHeaders();
  }

  public byte[] dumpResponseContent()
  {
    return m_httpResponse.getContents();
  }

  public String getHeader(String name)
  {
    return m_httpResponse.getHeader(name);
  }

  /**
   * Send a message to a server, using the passed in socket.
   * This is mainly for the 'back door', in case someone using this client wants to send
   * 'raw' messages between two socket endpoints.
   * @param httpHeaders The HTTP headers to send before the message.
   * @param httpMessage The message to send to the URL.
   * @param con The socket destination on which to send the message.
   */
  public void sendMessage(String httpHeaders, byte[] httpMessage, Socket con) throws IOException
  {
    // The body is logged as UTF-8 whatever its real encoding.
    if (mLogStream != null) mLogStream.println(httpHeaders + new String(httpMessage, "UTF8")); //$NON-NLS-1$

    OutputStream out = con.getOutputStream();
    // Header characters outside ASCII are replaced when encoded, so headers must be ASCII.
    out.write(httpHeaders.getBytes("ASCII")); //$NON-NLS-1$
    out.write(httpMessage);
    out.flush();
  }

  /**
  * @param message The message to send to the URL.
  * @param con The socket on which to send the message.
  */
  public void sendMessage(String message, Socket con) throws IOException
  {
    // This writes raw UTF-8 text with no HTTP headers. The writer is flushed but not closed, so
    // the socket stays open.
    Writer out = new OutputStreamWriter(con.getOutputStream(), "UTF8"); //$NON-NLS-1$
    out.write(message.toCharArray());
    out.flush();
  }

  /**
   * Allows specification of a Socket object to be used for
   * the next connection instead of having one dynamically
   * created.
   *
   * @param sock The socket this object should use for the next connection attempt
   */
  public void setFixedSocket(Socket sock)
  {
    // later connections are created with the same socket class
    mSocketClass = sock.getClass();
    // The next getConnection returns this socket unchanged. Passing null throws
    // NullPointerException at getClass().
    mFixedSocket = sock;
  }

  /**
   * Set the value of an HTTP optional header (the "optional" ( 0-N ) HTTP headers).
   * @param headerKey  The key of the header we are setting, e.g. SOAPAction
   * @param headerValue The value of the header we are setting
   */
  public void setHeader(String headerKey, String headerValue)
  {
    mOptionalHeaders.setProperty(headerKey, headerValue);
  }

  /**
   * Set a stream to which a dump of everything sent to
   * and received from the SOAP server will be sent.
   * If null parameter passed, logging stops.
   * @param ps The stream on which to dump all data sent and received
   */
  public void setLogStream(PrintStream ps)
  {
    mLogStream = ps;
  }

  /**
   * Use the given URL as a proxy server URL for connecting to the SOAP endpoint.
   * If the SOAP server is at:
   *
   * <br><br><dd>soap.example/soapserver</dd><br>
   *
   * then that is the URL you pass into this class. However, the URL
   * you pass in with this method is for your local proxy server
   * and would most likely be:
   *
   * <br><br><dd>proxy.example:1234</dd>
   *
   * where 1234 is the specific HTTP port which your proxy server
   * is listening at.
   *
   * @param proxyURL URL string pointing to the proxy server
   */
  public void setProxyURL(URL proxyURL)
  {
    // This changes the request line at once. A socket that is already open keeps its current peer.
    mProxyURL = proxyURL;
  }

  /**
   * Sets the class which is instantiated when a new plain (non-https) socket is needed.
   * The class needs a public (String, int) constructor.
   *
   * By default, all Socket objects instantiated will be objects of the class java.net.Socket
   *
   * @param newSocketClass A class object indicating a class of which an object is to be instantiated
   */
  public void setSocketClass(Class newSocketClass)
  {
    // Applies only to plain sockets created later. A socket that is already open is kept.
    mSocketClass = newSocketClass;
  }

  /**
   * Set the timeout for the socket.
   * The call is equivalent to setsockopt(SO_TIMEOUT).
   * Set the timeout to 0 for "infinite" timeout.
   * Set the timeout to a negative value to use default
   * timeout which usually means "infinite" timeout.
   *
   * @param timeout Socket timeout in milliseconds
   */
  public void setSocketTimeout(int timeout)
  {
    // This is applied in getConnection, not to a socket that is already open. 0 means no timeout.
    mSocketTimeout = timeout;
  }

  /**
   * Set the SOAP endpoint URL to which we will send XML messages.
   *
   * @param url The URL of the SOAP server
   */
  public void setURL(URL url)
  {
    // Host header and request line use the new URL at once. An open fixed socket keeps its current
    // peer.
    mURL = url;
  }

  /**
   * Set the SOAP client to check the HTTP Content-Type returned from WebService client
   * to make sure that it contains the expected encoding
   *
   * @param encoding The encoding to check for
   */
  public void enableEncodingValidation(String encoding)
  {
    // This is compared with the uppercased response charset, so the value should be uppercase.
    // null turns validation off.
    m_encodingValidation = encoding;
  }
}
