package com.hp.soap;

import com.hp.soap.config.HandlerMap;
import com.hp.soap.description.WSDLWriter;
import com.hp.soap.handlerAPI.ClientFault;
import com.hp.soap.handlerAPI.Discoverable;
import com.hp.soap.handlerAPI.DiscoverableDescription;
import com.hp.soap.handlerAPI.DiscoveryFactory;
import com.hp.soap.handlerAPI.HandlerConfig;
import com.hp.soap.handlerAPI.MIME;
import com.hp.soap.handlerAPI.MIMEHandler;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.ServerFault;
import com.hp.soap.handlerAPI.SoapRequest;
import com.hp.soap.handlerAPI.SoapRequestHandler;
import com.hp.soap.handlerAPI.SoapResponse;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.handlerAPI.UnknownURLException;
import com.hp.soap.handlerAPI.XMLStringHandler;
import com.hp.soap.serialization.Serializer;
import com.hp.soap.servlet.MessageEndpoint;
import com.hp.soap.xml.HrefTable;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.SoapWrapper;
import com.hp.soap.xml.XMLUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Handles one HTTP request: reads it from the socket, passes it to the class the HandlerMap names
 * for its path and writes the reply. handleRequest is the same handling for any other front end.
 */
public class MessageEngine implements Runnable
{
	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/";
	private static final String SOAP_ENC_NS = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
	private static final String TEXT_XML = "text/xml; charset=utf-8";
	// The order in which primitive types widen (JLS 5.1.2, char aside).
	private static final String WIDENING = " byte short int long float double";
	// Argument type of an xsi:nil argument: fits any parameter that is not primitive.
	private static final Class NIL = Void.class;

	private HandlerMap mHandlerMap;
	private Socket mSocket;

	public MessageEngine(HandlerMap map)
	{
		mHandlerMap = map;
	}

	public void setSocket(Socket socket)
	{
		mSocket = socket;
	}

	/**
	 * This server's endpoint: localhost on the port of the server made last (80 without one).
	 */
	public static MessageEndpoint getMessageEndpoint()
	{
		SoapServer server = SoapServer.getSoapServer();
		return new MessageEndpoint("localhost", (server == null) ? 80 : server.getPort(), "");
	}

	/**
	 * Handles the socket's request on the calling thread.
	 */
	public void run()
	{
		try
		{
			doRequest(getMessageEndpoint());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads one request from the socket, writes the whole reply and closes the socket.
	 * @param endpoint The server's endpoint (host and port).
	 */
	public void doRequest(MessageEndpoint endpoint) throws IOException
	{
		try
		{
			InputStream in = new BufferedInputStream(mSocket.getInputStream());
			String requestLine = readLine(in);
			if ((requestLine == null) || (requestLine.indexOf(' ') < 0))
			{
				return;
			}
			Headers headers = new Headers();
			String line;
			while (((line = readLine(in)) != null) && (line.length() > 0))
			{
				headers.setHeader(line);
			}
			// Without a Content-Length the request has no body.
			String length = headers.getHeader("content-length");
			byte[] body = new byte[(length == null) ? 0 : Integer.parseInt(length)];
			int read = 0;
			int n;
			while ((read < body.length) && ((n = in.read(body, read, body.length - read)) > 0))
			{
				read += n;
			}
			String[] request = requestLine.split(" ");
			Reply reply = handleRequest(request[0], request[1], headers.getHeader("content-type"),
				headers.getHeader("soapaction"), body, endpoint);
			OutputStream out = mSocket.getOutputStream();
			out.write(("HTTP/1.0 " + reply.status + ((reply.status == 200) ? " OK" : (reply.status == 404) ? " Not Found" : " Internal Server Error")
				+ "\r\nContent-Type: " + reply.contentType + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(reply.body);
			out.flush();
		}
		finally
		{
			mSocket.close();
		}
	}

	/**
	 * Handles one request, whatever front end it came through.
	 * @param method "POST", or "GET" for the description of a Discoverable handler.
	 * @param path The URL path the HandlerMap is searched for.
	 * @param contentType The Content-Type header, multipart/related for a MIME request; may be null.
	 * @param soapAction The SOAPAction header; may be null.
	 * @param body The request's body.
	 */
	public Reply handleRequest(String method, String path, String contentType, String soapAction,
		byte[] body, MessageEndpoint endpoint)
	{
		HandlerMap.Match match = mHandlerMap.getHandler(path);
		try
		{
			if (match == null)
			{
				throw new UnknownURLException();
			}
			Class target = Class.forName(match.className);
			if ("GET".equals(method))
			{
				DiscoverableDescription description = getDescription(target, match, endpoint);
				String representation = (description == null) ? null : description.getRepresentation();
				if (representation == null)
				{
					throw new UnknownURLException();
				}
				return new Reply(200, TEXT_XML, representation);
			}
			return post(target, match, contentType, soapAction, body);
		}
		catch (UnknownURLException e)
		{
			return new Reply(404, "text/plain", "Not Found: " + path);
		}
		catch (Throwable t)
		{
			return fault(t);
		}
	}

	/**
	 * What a GET of the URL answers; null when there is nothing.
	 */
	private DiscoverableDescription getDescription(Class target, HandlerMap.Match match, MessageEndpoint endpoint)
		throws Exception
	{
		if (Discoverable.class.isAssignableFrom(target))
		{
			return ((Discoverable) makeHandler(target, match)).getDiscoverableDescription(match.remainder, new DiscoveryFactory());
		}
		// An RPC service's WSDL: endpoint gives host and port, match.fragment the path.
		if (XMLStringHandler.class.isAssignableFrom(target) || MIMEHandler.class.isAssignableFrom(target)
			|| SoapRequestHandler.class.isAssignableFrom(target))
		{
			return null;
		}
		WSDLWriter wsdl = new WSDLWriter(new MessageEndpoint(endpoint.getURL().getHost(), endpoint.getURL().getPort(), match.fragment));
		try
		{
			wsdl.addMethods(target);
		}
		catch (TypeUnsupportedException e)
		{
			// a type the WSDL can't describe: no description
			return null;
		}
		return wsdl;
	}

	private Reply post(Class target, HandlerMap.Match match, String contentType, String soapAction, byte[] body)
		throws Exception
	{
		MIME mime = new MIME(contentType, body);
		Element envelope;
		try
		{
			envelope = new SoapDOM(mime.getRootPart().getContents()).getRoot();
		}
		catch (Exception e)
		{
			throw new ClientFault("The request is no XML: " + e.getMessage());
		}
		Element soapBody = XMLUtil.getChild(envelope, "Body");
		if (soapBody == null)
		{
			throw new ClientFault("The request has no SOAP Body");
		}
		Element soapHeader = XMLUtil.getChild(envelope, "Header");
		if (XMLStringHandler.class.isAssignableFrom(target))
		{
			XMLStringHandler handler = (XMLStringHandler) makeHandler(target, match);
			handler.init(new HandlerConfig());
			return makeReply(null, handler.doRequest(getContent(soapBody), match.remainder));
		}
		if (MIMEHandler.class.isAssignableFrom(target))
		{
			String action = (soapAction == null) ? "" : soapAction.replace('"', ' ').trim();
			return makeReply(null, ((MIMEHandler) makeHandler(target, match)).doRequest(getContent(soapBody), action, mime));
		}
		if (SoapRequestHandler.class.isAssignableFrom(target))
		{
			SoapResponse response = new SoapResponse();
			((SoapRequestHandler) makeHandler(target, match)).doRequest(new SoapRequest(match.remainder,
				toText(soapBody), (soapHeader == null) ? null : toText(soapHeader)), response);
			return makeReply(response.getSoapHeaders(), response.getSoapBody());
		}
		return makeReply(null, invoke(target, soapBody));
	}

	private static Object makeHandler(Class handlerClass, HandlerMap.Match match) throws ServerFault
	{
		Object handler;
		try
		{
			handler = handlerClass.newInstance();
		}
		catch (Exception e)
		{
			throw new ServerFault("Can't make handler " + handlerClass.getName() + ": " + e);
		}
		if (handler instanceof Discoverable)
		{
			((Discoverable) handler).setRegisteredURLFragment(match.fragment);
		}
		return handler;
	}

	/**
	 * RPC: the public method named by the Body's first element, the arguments its children.
	 * @return A container with the response element.
	 */
	private static String invoke(Class target, Element soapBody) throws Exception
	{
		Element call = getFirstChildElement(soapBody);
		if (call == null)
		{
			throw new ClientFault("No method element in the SOAP Body");
		}
		String name = XMLUtil.getLocalName(call);
		Vector args = new Vector();
		for (Element arg = getFirstChildElement(call); arg != null; arg = getNextElement(arg))
		{
			args.addElement(arg);
		}
		Method method = findMethod(target, name, args);
		if (method == null)
		{
			throw new ClientFault("No public method " + name + " with " + args.size() + " fitting arguments in " + target.getName());
		}
		try
		{
			// A Map result is several output parts (below).
			if (!Map.class.isAssignableFrom(method.getReturnType()))
			{
				Serializer.validateMethodIsSerializable(method);
			}
		}
		catch (TypeUnsupportedException e)
		{
			throw new ServerFault(e.getMessage());
		}
		Class[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		HrefTable hrefs = new HrefTable(soapBody);
		for (int i = 0; i < types.length; i++)
		{
			try
			{
				values[i] = Serializer.deserialize(hrefs, types[i], (Element) args.elementAt(i));
			}
			catch (SerializationException e)
			{
				throw new ClientFault(e);
			}
		}
		Object instance = null;
		if (!Modifier.isStatic(method.getModifiers()))
		{
			try
			{
				instance = target.getConstructor(new Class[0]).newInstance(new Object[0]);
			}
			catch (Exception e)
			{
				throw new ServerFault(target.getName() + " has no public constructor without arguments: " + e);
			}
		}
		Object result;
		try
		{
			result = method.invoke(instance, values);
		}
		catch (InvocationTargetException e)
		{
			throw new ServerFault(getMessage(e.getTargetException()));
		}
		String ns = call.getNamespaceURI();
		String tag = ((ns == null) ? "" : "m:") + name + "Response";
		StringBuffer out = new StringBuffer("<container><").append(tag);
		if (ns != null)
		{
			out.append(" xmlns:m=\"").append(ns).append('"');
		}
		out.append(" SOAP:encodingStyle=\"").append(SOAP_ENC_NS).append("\">");
		// A Map result is several output parts, one per entry, named by its key.
		Map parts = (result instanceof Map) ? (Map) result : Collections.singletonMap("return", result);
		for (Iterator i = parts.keySet().iterator(); (method.getReturnType() != void.class) && i.hasNext();)
		{
			String part = (String) i.next();
			try
			{
				Element value = Serializer.serialize((parts == result) ? Serializer.getPrimitiveClass(parts.get(part)) : method.getReturnType(), parts.get(part), part);
				// Serializer's helpers write xsi:type with setAttribute: the prefixes must be declared
				// on the element to print it.
				value.setAttributeNS(XMLNS_NS, "xmlns:xsi", XSI_NS);
				value.setAttributeNS(XMLNS_NS, "xmlns:xsd", XSD_NS);
				value.setAttributeNS(XMLNS_NS, "xmlns:SOAP-ENC", SOAP_ENC_NS);
				out.append(XMLUtil.elementToString(value));
			}
			catch (SerializationException e)
			{
				throw new ServerFault(e.getMessage());
			}
		}
		return out.append("</").append(tag).append("></container>").toString();
	}

	/**
	 * The public method of the class (not of Object) with that name and as many parameters as
	 * arguments that the arguments fit as Java chooses: exact or widened types first, boxed
	 * ones next, and the most specific of those that fit.
	 * @return null when none fits.
	 */
	private static Method findMethod(Class target, String name, Vector args)
	{
		Method[] methods = target.getMethods();
		Class[] argTypes = new Class[args.size()];
		for (int i = 0; i < argTypes.length; i++)
		{
			argTypes[i] = getArgumentType((Element) args.elementAt(i), methods, i);
		}
		for (int phase = 0; phase < 2; phase++)
		{
			Method best = null;
			for (int m = 0; m < methods.length; m++)
			{
				Class[] params = methods[m].getParameterTypes();
				if (!methods[m].getName().equals(name) || (methods[m].getDeclaringClass() == Object.class)
					|| (params.length != argTypes.length) || !fitsAll(argTypes, params, phase == 1))
				{
					continue;
				}
				if ((best == null) || fitsAll(params, best.getParameterTypes(), false))
				{
					best = methods[m];
				}
			}
			if (best != null)
			{
				return best;
			}
		}
		return null;
	}

	private static boolean fitsAll(Class[] types, Class[] params, boolean boxing)
	{
		for (int i = 0; i < types.length; i++)
		{
			if ((types[i] != null) && !fits(types[i], params[i], boxing))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean fits(Class type, Class param, boolean boxing)
	{
		if (type == NIL)
		{
			return !param.isPrimitive();
		}
		if ((type == param) || (!type.isPrimitive() && param.isAssignableFrom(type)))
		{
			return true;
		}
		if (!type.isPrimitive())
		{
			return false;
		}
		if (param.isPrimitive())
		{
			int from = WIDENING.indexOf(" " + type.getName());
			return (from >= 0) && (WIDENING.indexOf(" " + param.getName()) > from);
		}
		// The wrapper class, as boxing an element of a primitive array gives it.
		return boxing && param.isAssignableFrom(Array.get(Array.newInstance(type, 1), 0).getClass());
	}

	/**
	 * The Java type an argument's xsi:type names: a primitive, String, Date..., an array
	 * (SOAP-ENC:arrayType) or a struct, the parameter class at that position with that simple name.
	 * @return NIL for a nil argument; null when not known (it then fits any parameter).
	 */
	private static Class getArgumentType(Element arg, Method[] methods, int position)
	{
		Attr nil = Serializer.extractXsiAttribute(arg, "nil");
		if (nil == null)
		{
			nil = Serializer.extractXsiAttribute(arg, "null");
		}
		if ((nil != null) && ("1".equals(nil.getValue()) || "true".equals(nil.getValue())))
		{
			return NIL;
		}
		Attr type = Serializer.extractXsiAttribute(arg, "type");
		if (type == null)
		{
			return null;
		}
		String name = type.getValue().substring(type.getValue().indexOf(':') + 1);
		int dimensions = 0;
		if ("Array".equals(name))
		{
			String arrayType = arg.getAttributeNS(SOAP_ENC_NS, "arrayType");
			int bracket = arrayType.indexOf('[');
			if (bracket < 0)
			{
				return null;
			}
			name = arrayType.substring(arrayType.indexOf(':') + 1, bracket);
			for (int i = bracket; i < arrayType.length(); i++)
			{
				dimensions += ((arrayType.charAt(i) == '[') || (arrayType.charAt(i) == ',')) ? 1 : 0;
			}
		}
		Class component = ("ur-type".equals(name) || "anyType".equals(name)) ? Object.class : Serializer.getPrimitiveClass(name);
		for (int m = 0; (component == null) && (m < methods.length); m++)
		{
			Class[] params = methods[m].getParameterTypes();
			if (position < params.length)
			{
				Class c = params[position];
				while (c.isArray())
				{
					c = c.getComponentType();
				}
				String className = c.getName();
				component = className.substring(className.lastIndexOf('.') + 1).equals(name) ? c : null;
			}
		}
		if ((component == null) || (dimensions == 0))
		{
			return component;
		}
		return Array.newInstance(component, new int[dimensions]).getClass();
	}

	/**
	 * The Body's elements as text, each with the namespaces it uses declared.
	 */
	private static String getContent(Element soapBody)
	{
		StringBuffer content = new StringBuffer();
		for (Element e = getFirstChildElement(soapBody); e != null; e = getNextElement(e))
		{
			content.append(toText(e));
		}
		return content.toString();
	}

	/**
	 * The element as text, with the namespaces declared on its ancestors declared on it, so it can be
	 * parsed alone.
	 */
	private static String toText(Element element)
	{
		for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode())
		{
			NamedNodeMap attributes = n.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				Attr a = (Attr) attributes.item(i);
				if (XMLNS_NS.equals(a.getNamespaceURI()) && !element.hasAttributeNS(XMLNS_NS, a.getLocalName()))
				{
					element.setAttributeNS(XMLNS_NS, a.getName(), a.getValue());
				}
			}
		}
		return XMLUtil.elementToString(element);
	}

	/**
	 * The reply to a handler's result: the children of each header container and of the body
	 * container go into the SOAP Header and Body. A Body holding a Fault is sent with status 500.
	 * @param headers Header containers (Strings), or null.
	 * @param body The body container; null or "" for an empty Body.
	 */
	private static Reply makeReply(Vector headers, String body) throws ServerFault
	{
		StringBuffer envelope = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
			.append("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		if ((headers != null) && (headers.size() > 0))
		{
			envelope.append("<SOAP:Header>");
			for (int i = 0; i < headers.size(); i++)
			{
				appendChildren(envelope, null, (String) headers.elementAt(i));
			}
			envelope.append("</SOAP:Header>");
		}
		Element first = appendChildren(envelope, "SOAP:Body", body);
		envelope.append("</SOAP:Envelope>");
		boolean isFault = (first != null) && "Fault".equals(XMLUtil.getLocalName(first));
		return new Reply(isFault ? 500 : 200, TEXT_XML, envelope.toString());
	}

	/**
	 * Appends the container's children, inside an element of that name (none for null) that
	 * declares the namespaces the container declares.
	 * @return The container's first child element, null if none.
	 * @throws ServerFault When the container is no well-formed XML.
	 */
	private static Element appendChildren(StringBuffer out, String tag, String container) throws ServerFault
	{
		container = (container == null) ? "" : container.trim();
		Element root = null;
		if (container.length() > 0)
		{
			try
			{
				root = getFirstChildElement(new SoapDOM(SoapWrapper.wrapWithEnvelope(container)).getRoot());
			}
			catch (Exception e)
			{
				throw new ServerFault("The handler's reply is no well-formed XML: " + e.getMessage());
			}
		}
		if (tag != null)
		{
			out.append('<').append(tag);
			NamedNodeMap attributes = (root == null) ? null : root.getAttributes();
			for (int i = 0; (attributes != null) && (i < attributes.getLength()); i++)
			{
				Attr a = (Attr) attributes.item(i);
				if (XMLNS_NS.equals(a.getNamespaceURI()) && !"SOAP".equals(a.getLocalName()))
				{
					out.append(' ').append(a.getName()).append("=\"").append(a.getValue()).append('"');
				}
			}
			out.append('>');
		}
		int start = container.indexOf('>') + 1;
		if ((root != null) && (container.charAt(start - 2) != '/'))
		{
			out.append(container.substring(start, container.lastIndexOf("</")));
		}
		if (tag != null)
		{
			out.append("</").append(tag).append('>');
		}
		return (root == null) ? null : getFirstChildElement(root);
	}

	/**
	 * A SOAP Fault reply: SOAP:Client for a ClientFault, else SOAP:Server; the detail is the
	 * message (the exception itself when it has none).
	 */
	private static Reply fault(Throwable t)
	{
		String name = t.getClass().getName();
		return new Reply(500, TEXT_XML, SoapWrapper.makePayload(new SoapFault((t instanceof ClientFault) ? "Client" : "Server",
			name.substring(name.lastIndexOf('.') + 1), getMessage(t)).toString()));
	}

	private static String getMessage(Throwable t)
	{
		return (t.getMessage() == null) ? t.toString() : t.getMessage();
	}

	private static Element getFirstChildElement(Node parent)
	{
		Node n = parent.getFirstChild();
		while ((n != null) && (n.getNodeType() != Node.ELEMENT_NODE))
		{
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element getNextElement(Node node)
	{
		Node n = node.getNextSibling();
		while ((n != null) && (n.getNodeType() != Node.ELEMENT_NODE))
		{
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	/**
	 * A header or request line, without its line end; null at the end of the stream.
	 */
	private static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while (((c = in.read()) != -1) && (c != '\n'))
		{
			if (c != '\r')
			{
				line.write(c);
			}
		}
		return ((c == -1) && (line.size() == 0)) ? null : line.toString("ISO-8859-1");
	}

	/**
	 * An HTTP reply: status, content type and body.
	 */
	public static class Reply
	{
		public final int status;
		public final String contentType;
		public final byte[] body;

		Reply(int status, String contentType, String body)
		{
			this.status = status;
			this.contentType = contentType;
			byte[] bytes;
			try
			{
				bytes = body.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				bytes = body.getBytes();
			}
			this.body = bytes;
		}
	}
}
