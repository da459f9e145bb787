package org.apache.cocoon.transformation;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.avalon.excalibur.pool.Recyclable;
import org.apache.avalon.framework.parameters.Parameters;
import org.apache.cocoon.ProcessingException;
import org.apache.cocoon.environment.SourceResolver;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * SAX transformer which omits printing some or all namespaces. You can use a
 * parameter to list ns prefixes which should be omitted (separated by
 * whitespace, commas or colons). startPrefixMapping and endPrefixMapping
 * events belonging to an omitted prefix are dropped, as well as the matching
 * "xmlns:" attributes. If no prefixes are listed, all namespaces are omitted.
 * </p>
 * 
 * <p>
 * Elements whose namespace uri belongs to an omitted prefix are passed on with
 * an empty namespace uri. The default namespace ("xmlns") can be omitted with a
 * separate parameter.
 * </p>
 * 
 */
public class OmitNsTransformer extends AbstractTransformer implements Recyclable
{
	/**
	 * Parameter holding the prefixes to omit. The prefixes may be separated by whitespace, commas
	 * or colons.
	 */
	public static final String OMITNS_OMIT_NAMESPACES = "omit-namespaces";

	public static final String OMITNS_OMIT_PLAIN_XMLNS = "omit-plain-xmlns";

	protected Set omittedNs = null; // Set of ns prefixes

	protected Set omittedUris = null; // Uris of the current omitted prefixes

	protected boolean omitPlainXmlns = false; // Omit the default namespace
												// ("xmlns")

	public void setup(SourceResolver resolver, Map objectModel, String src, Parameters parameters) throws ProcessingException, SAXException, IOException
	{
		omitPlainXmlns = parameters.getParameterAsBoolean(OMITNS_OMIT_PLAIN_XMLNS, false);
		omittedNs = new HashSet();
		omittedUris = new HashSet();
		myAddOmittedNamespaces(parameters);
		if (getLogger().isDebugEnabled() == true)
		{
			getLogger().debug("setup: List of ns prefixes to omit: " + showSet(omittedNs));
			getLogger().debug("setup: omitPlainXmlns=" + omitPlainXmlns);
		}
	}

	public void recycle()
	{
		super.recycle();
		omittedNs = null;
		omittedUris = null;
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		// && binds tighter than ||. The default prefix "" is dropped when omitPlainXmlns is set.
		// Any prefix is dropped when shouldOmitNs accepts it, which includes "" when no prefix
		// list was given.
		if (omitPlainXmlns && prefix.length() == 0 || shouldOmitNs(prefix))
		{
			if (getLogger().isDebugEnabled()) getLogger().debug("startPrefixMapping: omiting prefix=" + prefix + ", uri=" + uri);
			// The uri is remembered so that elements in this namespace are later passed on with an
			// empty uri. It stays in the set for the rest of the document, even after the matching
			// endPrefixMapping.
			omittedUris.add(uri);
		}
		else super.startPrefixMapping(prefix, uri);
	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
		// Same test as in startPrefixMapping, so the start and end events of one prefix are either
		// both dropped or both passed.
		if (omitPlainXmlns && prefix.length() == 0 || shouldOmitNs(prefix))
		{
			if (getLogger().isDebugEnabled()) getLogger().debug("endPrefixMapping: omiting prefix=" + prefix);
		}
		else super.endPrefixMapping(prefix);
	}

	public void startElement(String uri, String name, String raw, Attributes attr) throws SAXException
	{
		Attributes realAttr = attr;
		if (attr.getLength() > 0)
		{
			// Works on a copy so the incoming Attributes object is left unchanged.
			AttributesImpl myAttr = new AttributesImpl(attr);
			// Walks backwards so that removeAttribute(i) does not shift the indexes that are still
			// to be visited.
			for (int i = myAttr.getLength() - 1; i >= 0; i--)
			{
				// For "xmlns:p" attributes the local name is what gets checked against the prefix
				// list. An attribute with an empty local name is kept.
				String local = myAttr.getLocalName(i);
				String qName = myAttr.getQName(i);
				if (omitPlainXmlns && qName.equals("xmlns"))
				{
					if (getLogger().isDebugEnabled()) getLogger().debug("startElement: omitting main xmlns attribute: ,qname=" + qName + ",value=" + myAttr.getValue(i));
					myAttr.removeAttribute(i);
				}
				else if (qName.startsWith("xmlns:") && local.length() > 0 && shouldOmitNs(local))
				{
					if (getLogger().isDebugEnabled()) getLogger().debug("startElement: omitting xmlns attribute: local=" + local + ",qname=" + qName + ",value=" + myAttr.getValue(i));
					myAttr.removeAttribute(i);
				}
			}
			realAttr = myAttr;
		}
		// Only the uri is cleared. The local and raw names pass unchanged, so a prefixed raw name
		// keeps its prefix.
		if (omittedUris.contains(uri)) uri="";
		super.startElement(uri, name, raw, realAttr);
	}

	public void endElement(String uri, String loc, String qname) throws SAXException
	{
		if (omittedUris.contains(uri)) uri="";
		super.endElement(uri, loc, qname);
	}

	private boolean shouldOmitNs(String nsName)
	{
		// An empty prefix list means every prefix is omitted.
		if (omittedNs.isEmpty() || omittedNs.contains(nsName)) return true;
		return false;
	}

	private void myAddOmittedNamespaces(Parameters parameters)
	{
		String omitNsStr = parameters.getParameter(OMITNS_OMIT_NAMESPACES, null);
		if (omitNsStr != null)
		{
			// For example, "a, b:c" yields the three prefixes a, b and c.
			StringTokenizer tokenizer = new StringTokenizer(omitNsStr, " \t\r\n\f,:");
			while (tokenizer.hasMoreTokens())
			{
				String ns = tokenizer.nextToken();
				ns = ns.trim();
				if (ns.length()>0) omittedNs.add(ns);
			}
		}
	}

	private String showSet(Set set)
	{
		StringBuffer buffer=new StringBuffer();
		Iterator iterator=set.iterator();
		while (iterator.hasNext()) {
			String str=(String) iterator.next();
			if (buffer.length()>0) buffer.append(",");
			buffer.append(str);
		}
		return buffer.toString();
	}
}
