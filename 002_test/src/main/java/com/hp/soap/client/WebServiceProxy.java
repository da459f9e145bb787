package com.hp.soap.client;

import com.hp.soap.handlerAPI.SerializationException;

import java.io.IOException;
import java.net.URL;

/**
 * Base class for Web service proxies.
 *
 */
public abstract class WebServiceProxy
{
	/**
	*  the SoapClient use to send out the soap message
	*/
	protected SoapClient mSoapClient;
	/** the namespace of this Web service */
	private String mNamespace;
	/**
	 * Create a new WebServiceProxy to work with a specific Web service.
	 * 
	 * @param namespace
	 *            the namespace to use when creating a Method for each of the
	 *            Web service methods.
	 */

	protected WebServiceProxy(String namespace, URL targetURL)
	{
		// No proxy gateway is used.
		this(namespace, targetURL, null);
	}

	/**
	 * Create a new WebServiceProxy that uses a proxy to access the network.
	 * 
	 * @param namespace
	 *            the namespace to use when creating a Method for each of the
	 *            Web service methods.
	 */
	protected WebServiceProxy(String namespace, URL targetURL, URL proxyURL)
	{
		mNamespace = namespace;
		// Each proxy owns its SoapClient, so type mappings, struct namespaces and headers set
		// through it stay with this instance.
		mSoapClient = new SoapClient(targetURL, proxyURL);
	}
	
	/**
	* A WebServiceProxy has a type mapping table for serialize and deserialize
	* objects. A user can replace and add new
	* type mapping for a WebServiceProxy. No other WebServiceProxy in the same or
	* different JVM will be affected.
	*
	*type the type required mapping for this WSP.
	*composer the type class for type
	*
	**/
	public void putTypeMapping(String type, String composer)
	{
		mSoapClient.putTypeMapping(type,composer);
	}

	/**
	 * A WebServiceProxy has a type mapping table for serialize and deserialize
	 * objects. A user can remove a type mapping 
	 * for a ServiceProxy. No other WebServiceProxy in the same or different JVM
	 * will be affected.
	 *
	 *type the type required mapping for this WSP.
	 *
	 **/
	public void removeTypeMapping(String type)
	{
		mSoapClient.removeTypeMapping(type);
	}
	
	/**
	* Set the type definition of a soap message node
	*
	* isTyped true to include type information and false otherwise.
	*/
	public void enableType(boolean isTyped)
	{
		mSoapClient.enableType(isTyped);
	}

	/**
	 * Invoke a service and return the result.
	 * 
	 * @param method
	 *            the name of the method to invoke.
	 * @param argTypes
	 *            the types of the arguments.
	 * @param argNames
	 *            the names of the arguments.
	 * @param args
	 *            the arguments.
	 * @param soapAction
	 *            the URL to use as the SOAPAction.
	 * @exception SoapException
	 *                thrown on soap errors.
	 * @exception SoapClientException
	 *                thrown on client errors.
	 * @exception SerializationException
	 *                thrown on errors during serialization/deserialization.
	 * @exception IOException
	 *                thrown on errors during network communication.
	 */
	protected Object invokeRemoteMethod(Class returnType, String method, Class[] argTypes, String[] argNames, Object[] args, String soapAction) throws SoapException, SoapClientException, SerializationException, IOException
	{
		// The header stays on the client after this call returns; a null soapAction sends an empty
		// value.
		mSoapClient.setSoapAction(soapAction);

		// Reads mNamespace at call time, so setNamespace affects every later call.
		return mSoapClient.invokeMethod(returnType, mNamespace, method, argTypes, argNames, args);
	}

	/**
	 * Set the namespace to use for all methods in the web service.
	 * 
	 * @param namespace
	 *            namespace to use for constructed method calls.
	 */
	public void setNamespace(String namespace)
	{
		mNamespace = namespace;
	}

	/**
	 * Set the SOAP proxy URL
	 * 
	 * @param proxyURL
	 *            the URL of the SOAP proxy.
	 */
	public void setProxyURL(URL proxyURL)
	{
		mSoapClient.setProxyURL(proxyURL);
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
		mSoapClient.setSocketTimeout(milliSeconds);
	}

	/**
	 * Register namespace for a struct type.
	 * 
	 * @param structType
	 *            the java type of the serializable struct class.
	 * @param structNamespace
	 *            the namespace with which the struct should be used.
	 */
	public void setStructNamespace(Class structType, String structNamespace)
	{
		mSoapClient.setStructNamespace(structType, structNamespace);
	}

	/**
	 * Set the SOAP server URL for this web service.
	 * 
	 * @param targetURL
	 *            the URL of the SOAP server.
	 */
	public void setURL(URL targetURL)
	{
		mSoapClient.setURL(targetURL);
	}

	/**
	 * Dump a description of the response http header from the last network
	 * request.
	 * 
	 * @return a string describing the server response.
	 */
	public String dumpResponseHeaders()
	{
		return mSoapClient.dumpResponseHeaders();
	}
	
	/**
	 * Dump the response http content from the last network
	 * request.
	 * 
	 * @return byte [] a byte array describing the server response content.
	 */
	public byte[] dumpResponseContent()
	{
		return mSoapClient.dumpResponseContent();
	}
}
