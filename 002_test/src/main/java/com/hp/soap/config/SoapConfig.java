package com.hp.soap.config;

import com.hp.soap.xml.SoapDOM;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The server's configuration file:
 * <pre>
 * &lt;soapConfiguration&gt;
 *   &lt;webServicePath&gt;webServices&lt;/webServicePath&gt;
 *   &lt;handler&gt;&lt;url&gt;/rpc/echo&lt;/url&gt;&lt;class&gt;test.handler.EchoService&lt;/class&gt;&lt;/handler&gt;
 * &lt;/soapConfiguration&gt;
 * </pre>
 * Each handler element maps a URL pattern to a class (see HandlerMap); any other element is a
 * setting whose value getValue gives by the element's name.
 */
public class SoapConfig
{
	public static final String DEFAULT_FILE = "soapConfiguration.xml";

	private static SoapConfig sConfig;

	private Hashtable mValues = new Hashtable();
	private HandlerMap mHandlerMap = new HandlerMap();

	private SoapConfig()
	{
	}

	/**
	 * Reads the file, which then is the current configuration.
	 */
	public SoapConfig(String fileName) throws IOException, SAXException
	{
		InputStream in = new FileInputStream(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1)
		{
			bytes.write(c);
		}
		in.close();
		Element root = new SoapDOM(bytes.toByteArray()).getRoot();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element e = (Element) n;
			if ("handler".equals(e.getLocalName()))
			{
				mHandlerMap.addHandler(getText(e, "url"), getText(e, "class"));
			}
			else
			{
				mValues.put(e.getLocalName(), getText(e, null));
			}
		}
		sConfig = this;
	}

	/**
	 * The configuration last read; when none has been, soapConfiguration.xml in the working
	 * directory, or an empty configuration if that can't be read.
	 */
	public static synchronized SoapConfig getConfig()
	{
		if (sConfig == null)
		{
			try
			{
				new SoapConfig(DEFAULT_FILE);
			}
			catch (Exception e)
			{
				sConfig = new SoapConfig();
			}
		}
		return sConfig;
	}

	/**
	 * The setting of that name, e.g. "webServicePath"; null when not set.
	 */
	public String getValue(String key)
	{
		return (String) mValues.get(key);
	}

	/**
	 * The handler elements, mapped.
	 */
	public HandlerMap getHandlerMap()
	{
		return mHandlerMap;
	}

	/**
	 * The trimmed text of the child of that name (of the element itself for null).
	 */
	private static String getText(Element e, String child)
	{
		Node n = e;
		if (child != null)
		{
			for (n = e.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (child.equals(n.getLocalName()))
				{
					break;
				}
			}
		}
		StringBuffer text = new StringBuffer();
		for (Node t = (n == null) ? null : n.getFirstChild(); t != null; t = t.getNextSibling())
		{
			if (t.getNodeType() == Node.TEXT_NODE)
			{
				text.append(t.getNodeValue());
			}
		}
		return text.toString().trim();
	}
}
