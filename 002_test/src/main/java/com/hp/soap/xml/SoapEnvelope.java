package com.hp.soap.xml;

import com.hp.soap.client.SoapClientException;
import com.hp.soap.client.SoapException;
import com.hp.soap.client.SoapMethod;
import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.serialization.NamespaceMap;
import com.hp.soap.serialization.Serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the SOAP Body of an RPC call and reads the Body of its reply.
 */
public class SoapEnvelope
{
	static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";

	/**
	 * The call with typed arguments, serialized by the built-in helpers.
	 */
	public Element makeSoapBodyElement(NamespaceMap namespaceMap, Class returnType, String methodNamespace, String methodName,
		Class[] parameterTypes, String[] parameterNames, Object[] parameters) throws SerializationException, SoapClientException
	{
		return makeSoapBodyElement(namespaceMap, returnType, methodNamespace, methodName, parameterTypes, parameterNames, parameters, new boolean[] { true }, null);
	}

	/**
	 * A SOAP-ENV:Body, declaring its prefix and the SOAP encoding style, around the method element
	 * with its arguments; the method element declares a prefix for each struct namespace.
	 */
	public Element makeSoapBodyElement(NamespaceMap namespaceMap, Class returnType, String methodNamespace, String methodName,
		Class[] parameterTypes, String[] parameterNames, Object[] parameters, boolean[] paramtyped, HashMap typesMap)
		throws SerializationException, SoapClientException
	{
		SoapMethod method = new SoapMethod(methodNamespace, methodName);
		method.addArguments(parameterTypes, parameterNames, parameters, namespaceMap, paramtyped, typesMap);
		for (Iterator types = namespaceMap.getTypes(); types.hasNext(); )
		{
			Class type = (Class) types.next();
			method.getElement().setAttribute("xmlns:" + namespaceMap.getPrefix(type), namespaceMap.getNamespace(type));
		}

		ElementWrapper body = new ElementWrapper("SOAP-ENV", "Body", ENVELOPE_NS);
		body.setAttribute("SOAP-ENV:encodingStyle", ENCODING_NS);
		body.appendChild(method);
		return body.getElement();
	}

	/**
	 * The value in the reply Body: the first child of the response element, or for an ArrayList
	 * return type every child. Null for a null or void return type or a null body.
	 */
	public static Object extractReturnObject(Class returnType, Element body, HashMap typesMap) throws SerializationException
	{
		if (returnType == null || returnType == void.class || body == null)
			return null;

		HrefTable hrefs = new HrefTable(body);
		Element part = firstChildElement(firstChildElement(body));

		if (returnType == ArrayList.class)
		{
			ArrayList parts = new ArrayList();
			for (; part != null; part = nextElement(part.getNextSibling()))
				parts.add(Serializer.deserialize(hrefs, Object.class, part, typesMap));
			return parts;
		}
		return Serializer.deserialize(hrefs, returnType, part, typesMap);
	}

	/**
	 * Throws a SoapException holding faultcode, faultstring and detail when the body holds a
	 * Fault.
	 */
	public static void throwExceptionIfSoapFault(Element body) throws SoapException
	{
		Element fault = (body == null) ? null : XMLUtil.getChild(body, "Fault");

		if (fault != null)
		{
			throw new SoapException("SOAP Fault " + getText(fault, "faultcode") + ": " + getText(fault, "faultstring")
				+ ", detail: " + getText(fault, "detail"));
		}
	}

	private static String getText(Element parent, String localName)
	{
		Element child = XMLUtil.getChild(parent, localName);
		return (child == null) ? "" : child.getTextContent().trim();
	}

	private static Element firstChildElement(Element parent)
	{
		return (parent == null) ? null : nextElement(parent.getFirstChild());
	}

	private static Element nextElement(Node node)
	{
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return (Element) node;
	}
}
