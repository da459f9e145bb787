package com.hp.soap.client;

import com.hp.soap.client.util.Client;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.http.HTTPMessage;
import com.hp.soap.serialization.NamespaceMap;
import com.hp.soap.util.HTTPResponse;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.SoapEnvelope;
import com.hp.soap.xml.XMLUtil;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A class to send SOAP messages.
 * 
 * The SoapClient class provides convenience methods as well as more general
 * methods for sending and receiving SOAP messages.
 * 
 * 
 */
public class SoapClient
{
	private Client mTransportClient;
	/**
	 * Struct-type namespaces for this client only; resetTypeMapping replaces it with an empty map.
	 */
	private NamespaceMap mNamespaceMap = new NamespaceMap();

	// XML DECL checking controls
	private String m_xmlVersion = null;
	/**
	 * Both stay null until enableXmlDeclValidation is called; a null version turns the declaration
	 * check off.
	 */
	private String m_xmlEncoding = null;

	// handlers
	/** 
		<p>Request Doc Interceptor is the call back interface to the client who is interested in access to the request document.</p>
		
		@see com.hp.soap.client.RequestDocInterceptorIntf
	*/
	private RequestDocInterceptorIntf reqDocIceptor = null;
	/**
	 * Request Msg Interceptor is the call back interface to the client who is interested in access to the request
	 * SOAP payload (byte[] string) transferred on the wire.
	 * <p>The payload could be SOAP-ENV:Envelope, soap header and body all enclosed.</p>
	 */
	private RequestMsgInterceptorIntf reqMsgIceptor = null;
	
	private ReplyDocInterceptorIntf repDocIceptor = null;
	private ReplyMsgInterceptorIntf repMsgIceptor = null;
	
	/**
		Register the call back for the Request SOAP Doc Interceptor.
		
		@see com.hp.soap.client.RequestDocInterceptorIntf
	*/
	public void setRequestDocInterceptor(RequestDocInterceptorIntf rdi)
	{ reqDocIceptor = rdi; }

	/**
		Register the call back for the Request SOAP Msg Interceptor. 
		The serialized Soap output message will be processed by the call back before it is sent.
		
		@see com.hp.soap.client.RequestMsgInterceptorIntf
	*/
	public void setRequestMsgInterceptor(RequestMsgInterceptorIntf rmi)
	{ reqMsgIceptor = rmi; }
		
	public void setReplyDocInterceptor(ReplyDocInterceptorIntf rdi)
	{ repDocIceptor = rdi; }
	public void setReplyMsgInterceptor(ReplyMsgInterceptorIntf rmi)
	{ repMsgIceptor = rmi; }

	/**
	 * Create a new SoapClient for the endpoint at soapEndpointURL.
	 * 
	 * @param soapEndpointURL
	 *            URL of the remote SOAP endpoint.
	 * 
	 */
	public SoapClient(URL soapEndpointURL)
	{
		this(soapEndpointURL, null);
		m_typesMap = readTypesMap();
	}

	/**
	 * Create a new SoapClient for the endpoint at soapEndpointURL that can
	 * access the network via a proxy (typically a firewall or other gateway).
	 * 
	 * @param soapEndpointURL
	 *            URL of the remote SOAP endpoint.
	 * @param proxyURL
	 *            URL of the proxy gateway used to access the network.
	 */
	public SoapClient(URL soapEndpointURL, URL proxyURL)
	{
		mTransportClient = new Client(soapEndpointURL, proxyURL);
		// Each client gets its own copy of the default type table, so later put and remove calls
		// stay local to it.
		m_typesMap = readTypesMap();
	}
	
	/**
	* A SoapClient has a type mapping table for serialize and deserialize
	* objects. Calling this method will reset the type mapping to the
	* default table and clear the struct namespace map.
	*
	**/
	public void resetTypeMapping()
	{
		// Drops every putTypeMapping and removeTypeMapping change by taking a fresh copy of the
		// shared defaults.
		m_typesMap = readTypesMap();
		mNamespaceMap = new NamespaceMap();
	}

	/**
	* A SoapClient has a type mapping table for serialize and deserialize
	* objects. A user can replace and add new
	* type mapping for a SoapClient. No other SoapClient in the same or
	* different JVM will be affected.
	*
	*type the requred type
	*composer to be type class for type
	*
	**/
	public void putTypeMapping(String type, String composer)
	{
		m_typesMap.put(type,composer);
	}

	/**
	* A SoapClient has a type mapping table for serialize and deserialize
	* objects. A user can remove a type mapping 
	* for a SoapClient. No other SoapClient in the same or different JVM 
	* will be affected.
	*
	*type the requred type
	*
	**/
	public void removeTypeMapping(String type)
	{
		m_typesMap.remove(type);
	}
	
	// whether need type definition in a node
	private boolean m_isTyped = true;
	
	/**
	* a SOAPClient could use type definition or not in a Body elemen.
	* by default, a type definition will be included.
	*
	* isTyped true to include type information and false otherwise.
	*/
	public void enableType(boolean isTyped)
	{
		m_isTyped = isTyped;
	}

	/**
	 * Check HTTP status code.
	 * 
	 * @exception SoapException
	 *                thrown on errors.
	 */
	private void checkStatus(HTTPResponse httpResponse, int status) throws SoapException
	{
		// 200, 204 and 500 pass; a 500 reply is parsed further, so a SOAP Fault in its body can be
		// raised by sendRequest.
		if (status != 200 && status != 204 && status != 500)
		{
			String locHdr = "";
			// 301 and 302 raise RedirectException with the Location header, which may be null;
			// other 3xx codes only add the location to the message.
			if (status >= 300 && status <= 399)
			{
				locHdr = httpResponse.getHeader("LOCATION");
				if (status == 301 || status == 302)
				{
					throw new RedirectException(locHdr);
				}
				else if (locHdr == null)
					locHdr = "";
				else
					locHdr = ", Location: " + locHdr;
			}

			// For example, 404 gives HTTP-Status 404, and 307 with Location X gives HTTP-Status
			// 307, Location: X.
			throw new SoapException("HTTP-Status " + status + locHdr);
		}
	}

	/**
	 * Copy the attributes of the root element (ENV) that the body does not
	 * already have into the body.
	 */
	private void copyAttributes(Element body, Element root)
	{
		// Attributes of the envelope, such as namespace declarations, are carried onto the body so
		// it keeps its prefix bindings when printed or used on its own; attributes the body
		// already has win.
		NamedNodeMap attribs = root.getAttributes();
		for (int i = 0; i < attribs.getLength(); i++)
		{
			Node attrib = attribs.item(i);
			if (!body.hasAttribute(attrib.getNodeName()))
			{
				// A clone is needed because a DOM attribute node can belong to only one element;
				// the envelope keeps its own.
				body.setAttributeNode((Attr) attrib.cloneNode(true));
			}
		}
	}

	/**
	 * @return the underlying transport client.
	 */
	protected Client getClient()
	{
		return mTransportClient;
	}

	private byte[] getResponseContent(HTTPResponse httpResponse) throws SoapException
	{
		int status = httpResponse.getStatusCode();

		checkStatus(httpResponse, status);

		byte[] content = httpResponse.getContents();
		// Content is returned only for a non-204 status with a non-empty body; an empty body under
		// any accepted status yields null, which callers treat as no envelope.
		if (status != 204 && content.length !=0)
		{
			return content;
		}
		else
		{
			if (status == 204 && content.length != 0)
			{
				// A 204 that carries content is an error; the text is decoded with the platform
				// default charset.
				throw new SoapException("Status declared no content, but got: \"" + new String(content) + "\"");
			}
			else
			{
				return null;
			}
		}
	}
	
	/**
	 * Get the Body element of the envelope.
	 * 
	 * @exception SoapException
	 *                thrown if the envelope has no body
	 */
	private Element getSoapBody(Element envelope) throws SoapException
	{
		// A null envelope, meaning the reply had no content, passes through as a null body.
		if (envelope == null)
		{
			return null;
		}
		
		Element body = XMLUtil.getChild(envelope, "Body");

		if (body == null)
		{
			throw new SoapException("Malformed SOAP message: no body in " + XMLUtil.elementToString(envelope));
		}
		else
		{
			copyAttributes(body, envelope);
		}

		return body;
	}
	
	/**
	* The following method will not use XML engine to parse
	* doc, but use only one for loop.
	*
	* It returns the text between the first '<?' and '?>', or null.
	*
	*/
	private String getDECL(byte[] content)
	{
		int sidx = -1;
		int eidx = -1;
		String decl = null;
		//
		try
		{
			// Stops once both a '<' and a '>' have been seen; a second '<' before the first '>'
			// moves the start forward.
			for(int i = 0; i < content.length && (sidx==-1 || eidx ==-1); i++)
			{
				// Bytes are compared one at a time, so a declaration written in UTF-16 is not
				// found and gives null.
				if ( ((int)content[i]) == 0x3C )
				{
					sidx = i;
				}
				else if ( ((int)content[i]) == 0x3E )
				{
					 eidx = i;
				}				
			}
	
			// Both delimiters must sit next to '?'. For <?xml version="1.0"?> at offset 0, sidx is
			// 0, eidx is 20, and the 17 bytes from offset 2 give xml version="1.0".
			if ( ((int)content[sidx+1]) == 0x3F && ((int)content[eidx-1]) == 0x3F)
			{
					decl = new String(content, sidx+2, eidx-sidx-3).trim();
				
			}
			else
			{
				decl = null;
			}
		}
		catch (Throwable t)
		{
			// Indexes outside the array, such as when no '>' is found and eidx stays -1, end here
			// and give null.
			decl = null;
		}
	
		return decl;
	}
	
	/**
	* match data member of m_xmlVersion.
	*
	*/
	private void checkVersion(String decl) 
		throws SoapException
	{
		// The token must have the form version="1.0" with no spaces around '='; skipping '=' and
		// the opening quote and dropping the closing quote leaves 1.0.
		int idx = decl.indexOf("=") + 2;
		String version = decl.substring(idx, decl.length() - 1);

		if (!version.equals(m_xmlVersion))
		{
			throw new SoapException("XML DECL Vesion not correct: " + decl +", expect: "+m_xmlVersion);
		}
	}
	
	/**
	* match data member of m_xmlEncoding
	*
	* comparison is case insensitive.
	*
	**/
	private void checkEncoding(String decl) 
		throws SoapException
	{
		int idx = decl.indexOf("=") + 2;
		// Same token form as checkVersion; both sides are upper-cased, so encoding="utf-8" matches
		// UTF-8. Only called when m_xmlEncoding is non-null.
		String encoding = decl.substring(idx, decl.length() - 1).toUpperCase();

		if (!encoding.equals(m_xmlEncoding.toUpperCase()))
		{
			throw new SoapException("XML DECL Encoding not correct: " + decl +", expect: "+m_xmlEncoding);
		}
	}
	
	/**
	*
	* We use this method to revalidate XML DECL.
	*
	**/
	private void validateDECL(String decl) throws SoapException
	{
		StringTokenizer declTokenizer = null;

		// This prefix check is case-sensitive and runs before any tokenizing.
		if (!decl.startsWith("xml"))
		{
			throw new SoapException("XML DECL should starts with xml: " + decl);
		}
		declTokenizer = new StringTokenizer(decl);
	
		// Tokens split on whitespace; a declaration with no version or encoding token passes
		// unchecked.
		while(declTokenizer.hasMoreTokens())
		{
			String declToken = declTokenizer.nextToken();
			if ( declToken.startsWith("version") )
			{
				// Always checked when present, since validateDECL runs only when m_xmlVersion is
				// set.
				checkVersion(declToken);
			}
	
			if ( declToken.startsWith("encoding") )
			{
				if ( null != m_xmlEncoding )
				{
					checkEncoding(declToken);
				}
			}
	
		}
	}
	/**
	 * Parse the soapPayload into an Element.
	 * 
	 * @exception SoapException
	 *                thrown on errors during parsing the message
	 */
	private Element getSoapEnvelope(HTTPResponse httpResponse) throws SoapException
	{
		byte[] content = getResponseContent(httpResponse);
		if ( null == content )
		{
			return null;
		}
		if ( null != repMsgIceptor)
			content = repMsgIceptor.transform(content);
		
		SoapDOM soapPayload = null;
		//
		// check the xml decl by hand before parsing
		if (m_xmlVersion != null)
		{
			String decl = getDECL(content);
	
			if (decl == null)
	              throw new SoapException("XML DECL is missing");
	
			validateDECL(decl);
		}

		try
		{
			soapPayload = new SoapDOM(content);
		}
		catch (SAXException e)
		{
			// The whole reply, decoded with the platform default charset, goes into the exception
			// message.
			throw new SoapException("Message does not contain properly formed XML: " + e.getMessage() + " in '" + new String(content) + "'");
		}

		Element root = soapPayload.getRoot();
		if ( null != repDocIceptor)
			root = repDocIceptor.transform(root.getOwnerDocument()).getDocumentElement();

		// Only the local name is compared; the envelope's namespace URI is not checked.
		if (!(XMLUtil.getLocalName(root).equals("Envelope")))
		{
			throw new SoapException("Malformed SOAP message: no envelope in " + XMLUtil.elementToString(root));
		}

		return root;
	}

	/**
	 * Get the number of milliseconds to wait for a response before throwing an
	 * exception.
	 * 
	 * @return the time out value for reading socket.
	 */
	int getSocketTimeout()
	{
		return mTransportClient.getSocketTimeout();
	}

	/**
	 * Synchronously call a remote method.
	 * 
	 * @param returnType
	 *            the type of the return value. If null, no return objects are
	 *            de-serialized.
	 * @param methodName
	 *            the name of the method to call. This parameter is sent in the
	 *            soap body.
	 * @param methodNamespace
	 *            the namespace of the methid to call. This parameter is used as
	 *            the namespace attribute of the SOAP body.
	 * @return the object returned from performing the soap method or null if
	 *         the soap method returned no objects.
	 * @exception SoapException
	 *                thrown on soap errors.
	 * @exception SoapClientException
	 *                thrown on errors during serialization/deserialization.
	 * @exception SerializationException
	 *                thrown on errors during serialization/deserialization.
	 * @exception IOException
	 *                thrown on errors during network communication.
	 */
	public Object invokeMethod(Class returnType, String methodNamespace, String methodName) throws SoapException, SoapClientException, SerializationException, IOException
	{
		return invokeMethod(returnType, methodNamespace, methodName, null, null, null);
	}	

	/**
	 * Synchronously call a remote method.
	 * 
	 * @param returnType
	 *            the type of the return value. If null, no return objects are
	 *            de-serialized.
	 * @param methodName
	 *            the name of the method to call. This parameter is sent in the
	 *            soap body.
	 * @param methodNamespace
	 *            the namespace of the methid to call. This parameter is used as
	 *            the namespace attribute of the SOAP body.
	 * @param parameterTypes
	 *            a array of java classes, the types of the method arguments.
	 * @param parameterNames
	 *            a array of strings, the names of the method arguments.
	 * @param parameters
	 *            a array of Objects, the method arguments.
	 * @param paramtyped
	 *            whether to include type information, for all arguments or
	 *            per argument; if null, the client's default is used.
	 * @return the object returned from performing the soap method or null if
	 *         the soap method returned no objects.
	 * @exception SoapException
	 *                thrown on soap errors.
	 * @exception SoapClientException
	 *                thrown on errors during serialization/deserialization.
	 * @exception SerializationException
	 *                thrown on errors during serialization/deserialization.
	 * @exception IOException
	 *                thrown on errors during network communication.
	 */
	public Object invokeMethod(Class returnType, String methodNamespace, String methodName, Class[] parameterTypes, String[] parameterNames, Object[] parameters, boolean[] paramtyped)
		throws SoapException, SoapClientException, SerializationException, IOException
	{
		SoapEnvelope envelope = new SoapEnvelope();

		// Without per-argument flags, a single-element array carries the client default, the form
		// SoapMethod.addArguments applies to every argument.
		if ( null == paramtyped)
		{
			paramtyped = new boolean[1];
			paramtyped[0] = m_isTyped;
		}
		
		Element soapBodyElement = envelope.makeSoapBodyElement(mNamespaceMap, returnType, methodNamespace, methodName, parameterTypes, parameterNames, parameters, paramtyped, m_typesMap);
		Element resultElement = sendDocument(soapBodyElement);
		return SoapEnvelope.extractReturnObject(returnType, resultElement, m_typesMap);
	}
	
	/**
	 * Field initializers run before constructor bodies, so this null never overwrites the table
	 * the constructors load.
	 */
	private HashMap m_typesMap = null;

	/**
	 * Shared default table, built once under the class lock and never handed out directly.
	 */
	private static HashMap s_typesMap = null;
	
	private static synchronized HashMap readTypesMap()
	{
		if ( null != s_typesMap )
		{
			// Callers always get a copy, so per-client put and remove never reach the shared
			// defaults or other clients. Keys and values are Strings, so a shallow clone is
			// enough.
			return (HashMap)s_typesMap.clone();
		}
		
		String typeName = null;
		
		s_typesMap = new HashMap();
		// *************************************************************
		// add type handlers here...
		// *************************************************************
		typeName = "int"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.IntType");
		typeName = "string"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.StringType");
		typeName = "short"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.ShortType");
		typeName = "long"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.LongType");
		typeName = "float"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.FloatType");
		typeName = "double"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.DoubleType");
		typeName = "byte"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.ByteType");
		typeName = "boolean"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.BooleanType");
		typeName = "timeInstant"; s_typesMap.put(typeName ,"org.apache.cocoon.processing.soap.types.DateTimeType");
		typeName = "dateTime"; s_typesMap.put(typeName ,"org.apache.cocoon.processing.soap.types.DateTimeType");
		typeName = "decimal"; s_typesMap.put(typeName ,"org.apache.cocoon.processing.soap.types.DecimalType");
		typeName = "base64"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.Base64Type");
		typeName = "base64Binary"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.Base64Type");
		typeName = "hexBinary"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.HexBinaryType");
		typeName = "Array"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.ArrayType");
		typeName = "struct"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.StructType");
		// [B is the JVM class name of byte[], so byte arrays map to the hexBinary handler rather
		// than base64.
		typeName = "[B"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.HexBinaryType");
		
		//
		// add java type java.lang.x to map. for type mapping
		//
		typeName = "java.lang.Integer"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.IntType");
		typeName = "java.lang.String"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.StringType");
		typeName = "java.lang.Short"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.ShortType");
		typeName = "java.lang.Long"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.LongType");
		typeName = "java.lang.Float"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.FloatType");
		typeName = "java.lang.Double"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.DoubleType");
		typeName = "java.lang.Byte"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.ByteType");
		typeName = "java.lang.Boolean"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.BooleanType");
		typeName = "java.util.Date"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.DateTimeType");
		typeName = "java.math.BigDecimal"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.DecimalType");
		typeName = "java.lang.reflect.Array"; s_typesMap.put(typeName,"org.apache.cocoon.processing.soap.types.ArrayType");
		
		return (HashMap)s_typesMap.clone();
	}
	
	public Object invokeMethod(Class returnType, String methodNamespace, String methodName, Class[] parameterTypes, String[] parameterNames, Object[] parameters)
	throws SoapException, SoapClientException, SerializationException, IOException
	{
		return invokeMethod(returnType, methodNamespace, methodName, parameterTypes, parameterNames, parameters, null);
	}
	
	/**
	 * Send a SOAP XML message to the remote SOAP server. See other
	 * sendDocument() methods.
	 * 
	 * @param xmlContainerString
	 *            the xml string to be sent.
	 * @return the returned, unparsed (but checked for validity) xml string.
	 * @exception SoapException
	 *                thrown on soap errors.
	 * @exception IOException
	 *                thrown on errors during network communication.
	 */
	public String sendDocument(String xmlContainerString) throws SoapException, SoapClientException, IOException
	{
		Element xmlContainer;

		try
		{
			xmlContainer = (new SoapDOM(xmlContainerString)).getRoot();
		}
		catch (SAXException e)
		{
			throw new SoapException(e + ": parsing SOAP message: " + xmlContainerString);
		}

		Element soapBody = sendDocument(xmlContainer);

		// An empty reply becomes an empty string rather than null.
		if (soapBody == null)
		{
			return "";
		}

		return XMLUtil.elementToString(soapBody);
	}

	/**
	 * Send a SOAP XML message to the remote SOAP server, and return the output.
	 * 
	 * @param xmlContainer
	 *            the xml document to send.
	 * @return the returned xml message.
	 * @exception SoapException
	 *                thrown on soap errors.
	 * @exception IOException
	 *                thrown on errors during network communication.
	 */
	public Element sendDocument(Element xmlContainer) throws SoapException, SoapClientException, IOException
	{
		// The container needs at least one child node; a whitespace text node counts.
		if ((xmlContainer == null) || (xmlContainer.getChildNodes().getLength() == 0))
		{
			throw new SoapClientException("empty XML container");
		}

		ClientMessage request = new ClientMessage();
		request.setBody(xmlContainer);

		ClientMessage response = sendRequest(request);
		SoapBody soapBody = response.getBody();

		if (soapBody == null)
		{
			return null;
		}

		return soapBody.getElement();
	}

	// send a MIME message
	public String sendMIME(String boundary, String message) throws IOException, SoapException
	{
		byte[] data = null;
		int contentLength = 0;
		
		try
		{
			// UTF8 is the Java charset name for UTF-8.
			data = message.getBytes("UTF8");
			contentLength = data.length;
		}
		catch(UnsupportedEncodingException uee)
		{
		}
		
		// Send MIME message
		byte[] txdPayload;
		if ( null != reqMsgIceptor)
		{
			try
			{
				// Unlike sendRequest, interceptor failures here are wrapped in SoapException
				// carrying only their message.
				txdPayload = reqMsgIceptor.transform(data);
			}
			catch (Exception e)
			{
				throw new SoapException("Exception from Request Msg Interceptor: " + e.getMessage());
			}
		}
		else
		{
			txdPayload = data;
		}		

		// Content-Length follows the transformed payload, since the interceptor may change its
		// size.
		contentLength = txdPayload.length;
		
		String httpMIMEHeaders = HTTPMessage.makeHTTPMIMEHeaders(mTransportClient.getURL().getHost(), mTransportClient.getMessageURL(),
															mTransportClient.getSoapActionHeader(),
															boundary,
															contentLength, true);
		HTTPResponse httpResponse = mTransportClient.sendHTTPMessage(httpMIMEHeaders, txdPayload);
		
		
		// No SOAP Fault check happens on this path; a Fault body is returned as text.
		Element envelope = getSoapEnvelope(httpResponse);
		Element soapBody = getSoapBody(envelope);
		
		if (soapBody == null)
		{
			return "";
		}

		return XMLUtil.elementToString(soapBody);
	}
	
	/**
	 * Send a request to the remote SOAP server.
	 * 
	 * @param request
	 *            the message to send.
	 * @return the reply from the SOAP server.
	 * @exception SoapException
	 *                thrown in case of IO errors or an invalid response from the
	 *                server.
	 */
	public ClientMessage sendRequest(ClientMessage request) throws SoapException, IOException
	{
		byte[] payload;
		byte[] txdPayload;
		// Create the byte array to send
		payload = request.toByteArray();
		if ( null != reqDocIceptor)
			payload = ClientMessage.toByteArray(reqDocIceptor.transform(request.toDocument()));
		if ( null != reqMsgIceptor)
		{
			// Interceptor exceptions propagate unchanged here.
			txdPayload = reqMsgIceptor.transform(payload);
		}
		else
		{
			txdPayload = payload;
		}		

		// Headers are sized from the transformed bytes, which are exactly what is sent.
		String httpHeaders = mTransportClient.makeHTTPHeaders(txdPayload.length);
		HTTPResponse httpResponse = mTransportClient.sendHTTPMessage(httpHeaders, txdPayload);		
		// Parse incoming SOAP envelope.
		Element envelope = getSoapEnvelope(httpResponse);
		Element header = null;
		Element body = null;

		// With no reply content the response holds a null header and a null body.
		if (envelope != null)
		{
			header = XMLUtil.getChild(envelope, "Header");
			body = getSoapBody(envelope);

			// Process message after soap body construction
			SoapEnvelope.throwExceptionIfSoapFault(body);
		}

		// put the server header and body into the ClientMessage object.
		ClientMessage response = new ClientMessage();
		response.setHeader(header);
		response.setBody(body);

		return response;
	}

	/* Configuration Methods */

	/**
	 * Used for logging raw SOAP message traffic. 
	 * If the log stream is not null it will be written to.
	 */
	public void setLogStream(PrintStream logStream)
	{
		mTransportClient.setLogStream(logStream);
	}

	/**
	 * Set the URL of a proxy used to submit the SOAP requests. Set proxyURL to
	 * null to disable use of a proxy server.
	 */
	public void setProxyURL(URL proxyURL)
	{
		mTransportClient.setProxyURL(proxyURL);
	}

	/**
	 * Set the SOAPAction header. The actual header value sent is this value
	 * enclosed in quotes.
	 * 
	 * @param soapAction
	 *            the value to use for the SOAPAction.
	 */
	public void setSoapAction(String soapAction)
	{
		// Null sends an empty SOAPAction value; otherwise the value is quoted, so urn:x is sent as
		// "urn:x".
		if (null == soapAction)
		{
			mTransportClient.setHeader("SOAPAction", "");
		}
		else
		{
			mTransportClient.setHeader("SOAPAction", "\"" + soapAction + "\"");
		}
	}

	/**
	 * Set the number of milliseconds to wait for a response before throwing an
	 * exception.
	 * 
	 * @param milliSeconds
	 *            time to wait.
	 */
	public void setSocketTimeout(int milliSeconds)
	{
		mTransportClient.setSocketTimeout(milliSeconds);
	}

	/*
	 * Register namespace for a struct type. 
	 * 
	 * @param structType the java type of the serializable struct class.
	 * @param structNamespace the namespace with which the struct should be used.
	 */
	public void setStructNamespace(Class structType, String structNamespace)
	{
		mNamespaceMap.setNamespace(structType, structNamespace);
	}

	/**
	 * Set the URL of the server that this client sends SOAP requests to.
	 * 
	 * @param targetURL
	 *            the URL of the SOAP server.
	 */
	public void setURL(URL targetURL)
	{
		mTransportClient.setURL(targetURL);
	}

	/* debugging */

	/**
	 * Dump a description of the response from the last network request.
	 * 
	 * @return a string describing the server response.
	 */
	public String dumpResponseHeaders()
	{
		return mTransportClient.dumpResponseHeaders();
	}
	
	public byte[] dumpResponseContent()
	{
		return mTransportClient.dumpResponseContent();
	}
	
	/**
	 * Return the value of the header with specified name sent to the client in
	 * the last HTTP response header
	 * 
	 * @param name
	 *            the header
	 * @return string containing the header or null if the header is not found
	 */
	public String getHeader(String name)
	{
		return mTransportClient.getHeader(name);
	}
	
	
	
	/**
	* enable encoding validation with the given encoding token value.
	*
	*/
	public void enableEncodingValidation(String encoding)
	{
		mTransportClient.enableEncodingValidation(encoding);
	}

	/**
	* simple helper: true validates against UTF-8, false passes null.
	*/
	public void enableEncodingValidation(boolean useUTF8)
	{
		if (useUTF8)
		{
			enableEncodingValidation("UTF-8");
		}
		else
		{
			enableEncodingValidation(null);
		}
	}
	
	/**
	* Enable XML DECL validation.
	*
	* A null version disables the validation; a null encoding skips the
	* encoding check.
	*
	*/
	public void enableXmlDeclValidation(String version, String encoding)
	{
		// Read on every reply in getSoapEnvelope, so a change applies from the next response on.
		m_xmlVersion = version;
		m_xmlEncoding = encoding;
	}

	/**
	* simple helper: true uses UTF-8 and version 1.0, false disables the validation.
	*/
	public void enableXmlDeclValidation(boolean useDefault)
	{
		if (useDefault)
		{
			enableXmlDeclValidation("1.0","UTF-8");
		}
		else
		{
			enableXmlDeclValidation(null,null);
		}
	}
}
