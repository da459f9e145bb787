package com.hp.soap.servlet;

import com.hp.soap.MessageEngine;
import com.hp.soap.SoapFault;
import com.hp.soap.config.HandlerMap;
import com.hp.soap.config.SoapConfig;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.SoapWrapper;
import com.hp.soap.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The servlet front end of the SOAP server: each POST goes by its path info to the same
 * MessageEngine handling as a request on the server's socket, with the handlers of the current
 * SoapConfig. Two paths are its own:
 * <ul>
 * <li>/admin: &lt;addHandler&gt;&lt;url&gt;/x&lt;/url&gt;&lt;class&gt;a.Class&lt;/class&gt;&lt;/addHandler&gt;
 * in the Body maps that class at that url from then on;</li>
 * <li>/rpc/&lt;name&gt;, when not mapped: the web service registered in the file
 * &lt;webServicePath&gt;/&lt;name&gt;.xml, &lt;webService&gt;&lt;class&gt;a.Class&lt;/class&gt;&lt;/webService&gt;,
 * is mapped there.</li>
 * </ul>
 */
public class InternalRouter extends HttpServlet
{
	private static final String ADMIN = "/admin";
	private static final String RPC = "/rpc/";

	private HandlerMap mHandlerMap;
	private MessageEngine mEngine;

	/**
	 * Needs no ServletConfig.
	 */
	public void init()
	{
		mHandlerMap = SoapConfig.getConfig().getHandlerMap();
		mEngine = new MessageEngine(mHandlerMap);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		String path = request.getPathInfo();
		byte[] body = read(request.getInputStream());
		if (ADMIN.equals(path))
		{
			String fault = addHandler(body);
			write(response, (fault == null) ? 200 : 500, "text/xml; charset=utf-8",
				SoapWrapper.makePayload((fault == null) ? "" : fault).getBytes("UTF-8"));
			return;
		}
		if (path.startsWith(RPC) && (mHandlerMap.getHandler(path) == null))
		{
			addWebService(path);
		}
		MessageEngine.Reply reply = mEngine.handleRequest("POST", path, request.getContentType(),
			request.getHeader("SOAPAction"), body, new MessageEndpoint(request.getServerName(), request.getServerPort(), path));
		write(response, reply.status, reply.contentType, reply.body);
	}

	private static void write(HttpServletResponse response, int status, String contentType, byte[] body)
		throws IOException
	{
		response.setStatus(status);
		response.setContentType(contentType);
		response.setContentLength(body.length);
		response.getOutputStream().write(body);
		response.getOutputStream().flush();
	}

	/**
	 * Maps the url and class of the addHandler element in the request's Body.
	 * @return null, or the Client fault when the request holds no addHandler or its class is not found.
	 */
	private String addHandler(byte[] body)
	{
		try
		{
			Element addHandler = XMLUtil.getChild(XMLUtil.getChild(new SoapDOM(body).getRoot(), "Body"), "addHandler");
			String url = XMLUtil.getChild(addHandler, "url").getTextContent().trim();
			String className = XMLUtil.getChild(addHandler, "class").getTextContent().trim();
			Class.forName(className);
			mHandlerMap.addHandler(url, className);
			return null;
		}
		catch (Exception e)
		{
			return new SoapFault("Client", "addHandler failed", e.toString()).toString();
		}
	}

	/**
	 * Maps the path to the class its registry file names; a missing or unreadable file maps nothing.
	 */
	private void addWebService(String path)
	{
		File file = new File(SoapConfig.getConfig().getValue("webServicePath"), path.substring(RPC.length()) + ".xml");
		try
		{
			Element root = new SoapDOM(read(new FileInputStream(file))).getRoot();
			mHandlerMap.addHandler(path, XMLUtil.getChild(root, "class").getTextContent().trim());
		}
		catch (Exception e)
		{
			// not registered: the engine answers Not Found
		}
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
