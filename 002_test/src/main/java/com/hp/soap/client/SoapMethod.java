package com.hp.soap.client;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.serialization.NamespaceMap;
import com.hp.soap.serialization.Serializer;
import com.hp.soap.xml.SoapWrapper;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * SoapMethod is used for building a Method element to send as the Envelope body
 * or to pass to a more general sending method.
 * 
 * The Method url is the namespace for the Method element.
 * 
 * The Method name is the name of the remote method being called.
 * 
 */
public class SoapMethod extends ElementWrapper
{
	/**
	 * Don't use namespace qualified tag names in this method's XML.
	 */
	public static final boolean USE_DEFAULT_NAMESPACE = false;

	/**
	 * Use namespace qualifed tag names in this method's XML.
	 */
	public static final boolean USE_NAMESPACE_PREFIX = true;

	/**
	 * Prefix for the method element when namespace-qualified tag names are requested.
	 */
	static final String METHOD_NAMESPACE_PREFIX = "m";

	/**
	 * Create a method that uses namespace qualified tag names.
	 * 
	 * @param nameSpace
	 *            the namespace of the method.
	 * 
	 * @param name
	 *            the name of the method.
	 */
	public SoapMethod(String nameSpace, String name)
	{
		this(nameSpace, name, USE_NAMESPACE_PREFIX);
	}

	/**
	 * Create a method.
	 * 
	 * @param namespace
	 *            the namespace of the method.
	 * 
	 * @param name
	 *            the name of the method.
	 * 
	 * @param useNamespacePrefix
	 *            If true constructed tag names are namespace qualified.
	 */
	public SoapMethod(String namespace, String name, boolean useNamespacePrefix)
	{
		// Chooses the prefix m or an empty prefix; name and namespace are passed unchanged.
		super(useNamespacePrefix ? METHOD_NAMESPACE_PREFIX : "", name, namespace);
		// Declares the xsd, xsi and SOAP-ENC prefixes on the method element so arguments appended
		// below can use them.
		getElement().setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
		getElement().setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		getElement().setAttribute("xmlns:SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
	}

	/**
	 * Add an argument to this method.
	 * 
	 * @param argType
	 *            the type of the argument.
	 * 
	 * @param argName
	 *            the name of the argument.
	 * 
	 * @param arg
	 *            the object to serialize into the arument.
	 * 
	 * @param namespaceMap
	 *            A namespace map that contains a mapping of Arg types
	 *            to namespaces for that argument type.
	 * 
	 * @exception SerializationException
	 *                throw if there was an error during serialization.
	 */
	void addArgument(Class argType, String argName, Object arg, NamespaceMap namespaceMap, boolean isTyped, HashMap typesMap) throws SerializationException
	{
		Element child = Serializer.serialize(argType, arg, argName, isTyped, namespaceMap, typesMap);

		// the new child may have come from another document, make sure we own
		// it.
		child = (Element) getElement().getOwnerDocument().importNode(child, true);
		getElement().appendChild(child);
	}

	/**
	 * Add the arguments to this method.

	 * @param argTypes the types of the arguments

	 * @param argNames the names of the arguments

	 * @param args the arguments
	 */
	public void addArguments(Class[] argTypes, String[] argNames, Object[] args, NamespaceMap namespaceMap, boolean[] paramtyped, HashMap typesMap) throws TypeUnsupportedException, SerializationException,
			SoapClientException
	{
		// All three null means a call with no arguments; any one of them null on its own is an
		// error.
		if ((argTypes == null) && (argNames == null) && (args == null))
		{
			return;
		}
		else if (argTypes == null)
		{
			throw new SoapClientException("argTypes was null!");
		}
		else if (argNames == null)
		{
			throw new SoapClientException("argNames was null!");
		}
		else if (args == null)
		{
			throw new SoapClientException("args was null!");
		}

		// All three arrays must have the same length; zero-length arrays add nothing.
		if ((argTypes.length == argNames.length) && (argNames.length == args.length) && (args.length == argTypes.length))
		{
			for (int ii = 0; ii < args.length; ii++)
			{

				// paramtyped must be non-null and non-empty here. One element sets typing for
				// every argument; a longer array is read per index, so {true, false, true} leaves
				// only the second argument untyped.
				boolean isTyped = paramtyped[0];
				if (paramtyped.length > 1)
					isTyped = paramtyped[ii];

				addArgument(argTypes[ii], argNames[ii], args[ii], namespaceMap, isTyped, typesMap);
			}
		}
		else
		{
			throw new SoapClientException("mismatched argument array lengths " + argTypes.length + ", " + argNames.length + ", " + args.length + "!");
		}

	}

	/**
	 * return a string containing the method wrapped with method element and
	 * SOAP-ENV:Body element.
	 * 
	 * @param methodName
	 *            the name of the method to wrap.
	 * @param methodNamespace
	 *            the namespace of the method.
	 * @param xmlArguments
	 *            the arguments to the method already xml for the method
	 */
	public static String wrapWithMethodAndContainer(String methodName, String methodNamespace, String xmlArguments)
	{
		// methodName and methodNamespace are inserted as given, without escaping, so they must
		// already be a valid element name and attribute text; this form uses a default namespace
		// rather than the m prefix.
		String methodPrefix = "<" + methodName + " xmlns=\"" + methodNamespace + "\" " + "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + ">";

		String methodSuffix = "</" + methodName + ">";

		return SoapWrapper.wrapWithSoapNSBody(methodPrefix + xmlArguments + methodSuffix);
	}
}
