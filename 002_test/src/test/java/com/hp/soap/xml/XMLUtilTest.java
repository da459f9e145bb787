/*
 * Parses a SOAP envelope through SoapDOM, finds its children through XMLUtil, follows an href
 * reference through HrefTable, prints the tree back to text and compares it with the original. It
 * also checks how ElementWrapper escapes text and attributes, and that malformed XML fails to
 * parse.
 */
package com.hp.soap.xml;

import static org.junit.Assert.*;

import com.hp.soap.common.ElementWrapper;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XMLUtilTest
{
	/**
	 * The return element holds no value, only an href to the multiRef element with id id1, which
	 * holds the Point's two fields.
	 */
	static final String ENV = "<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
		+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Body><m:r xmlns:m=\"urn:m\"><return href=\"#id1\"/></m:r>"
		+ "<multiRef id=\"id1\" xsi:type=\"m:Point\"><x>1</x><y>2</y></multiRef></s:Body></s:Envelope>";

	@Test
	public void parseFindPrint() throws Exception
	{
		// SoapDOM takes raw bytes here and a String further on.
		Element root = new SoapDOM(ENV.getBytes("UTF-8")).getRoot();
		// children are found by local name whatever the prefix
		Element body = XMLUtil.getChild(root, "Body");
		// The prefix is SOAP-ENV rather than s, yet the child is still found.
		Element other = XMLUtil.getChild(new SoapDOM("<E><SOAP-ENV:Body xmlns:SOAP-ENV=\"x\"/></E>").getRoot(), "Body");
		assertEquals("SOAP-ENV:Body", other.getNodeName());
		// A missing child comes back as null, not as an exception.
		assertNull(XMLUtil.getChild(root, "Header"));
		assertEquals("Envelope", XMLUtil.getLocalName(root));
		assertEquals("Body", XMLUtil.getLocalName(XMLUtil.createElement("s:Body")));

		// the href leads to the multi-ref element; its xsi:type prefix resolves upwards
		Element ret = (Element) XMLUtil.getChild(body, "r").getFirstChild();
		// translate replaces the href element with the multiRef element it names.
		Element point = new HrefTable(body).translate(ret);
		assertEquals(2, XMLUtil.countElementChildren(point));
		assertEquals("m:Point", XMLUtil.getNamedAttributeWithNamespace(point, "type", "http://www.w3.org/2001/XMLSchema-instance").getValue());
		// The prefix m is declared on m:r, which is not an ancestor of the multiRef element, so it
		// does not resolve from point but does from ret.
		assertNull(XMLUtil.getNamespace(point, "m"));
		assertEquals("urn:m", XMLUtil.getNamespace(ret, "m"));
		// An element with no href comes back as the same object.
		assertSame(point, new HrefTable(body).translate(point));

		// printed back without an XML declaration, and parsed again to an equal DOM
		String text = XMLUtil.elementToString(root);
		assertTrue(text, text.startsWith("<s:Envelope "));
		assertTrue(SoapDOM.domsAreEqual(root, new SoapDOM(text).getRoot()));
		// Different elements compare unequal.
		assertFalse(SoapDOM.domsAreEqual(point, ret));

		// elements built without namespaces print and compare the same way
		ElementWrapper w = new ElementWrapper("SOAP:Body", "a<b");
		// Text content is escaped, so the < becomes &lt;.
		assertEquals("<SOAP:Body>a&lt;b</SOAP:Body>", w.toString());
		assertTrue(w.equals(new SoapDOM(SoapWrapper.wrapWithEnvelope(SoapWrapper.wrapWithBody("a&lt;b"))).getRoot().getFirstChild()));
		w.setAttribute("q", "\"a&b<c\"");
		// In an attribute value the quote, & and < are each escaped.
		assertEquals("<SOAP:Body q=\"&quot;a&amp;b&lt;c&quot;\">", w.getStartTag());

		// Mismatched tags raise SAXException from the constructor.
		try { new SoapDOM("<a><b></a>"); fail(); } catch (SAXException e) { }
	}
}
