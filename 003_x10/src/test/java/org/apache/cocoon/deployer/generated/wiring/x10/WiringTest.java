/*
 * Checks the Castor-generated wiring classes against XML text: a full wiring document and separate
 * mount, connections and properties documents are unmarshalled, read through their getters and
 * marshalled back to the exact same text. A second test shows that a properties element needs at
 * least one property, both when validating an object and when unmarshalling.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.junit.Test;

public class WiringTest {

	/**
	 * A default namespace declaration, added to each root element so every child lands in the
	 * wiring namespace.
	 */
	static final String NS = " xmlns=\"http://apache.org/cocoon/blocks/wiring/1.0\"";
	static final String CONNECTIONS = "<connection name=\"super\" block=\"base\"/><connection name=\"forms\" block=\"cforms\"/>";
	static final String PROPERTIES = "<property name=\"skin\" value=\"blue\"/><property name=\"debug\" value=\"false\"/>";

	/**
	 * Marshalled output starts with an XML declaration; everything up to its "?>" is cut off so
	 * only the element text is compared.
	 */
	static String body(StringWriter out) {
		String s = out.toString();
		return s.substring(s.indexOf("?>") + 2).trim();
	}

	@Test
	public void eachClassRoundTripsInTheWiringNamespace() throws Exception {
		String wiring = "<wiring" + NS + "><block id=\"base\"><mount path=\"/\"/></block><block id=\"shop\"><mount path=\"/shop\"/>"
				+ "<connections>" + CONNECTIONS + "</connections><properties>" + PROPERTIES + "</properties></block></wiring>";
		String mount = "<mount" + NS + " path=\"/shop\"/>";
		String connections = "<connections" + NS + ">" + CONNECTIONS + "</connections>";
		String properties = "<properties" + NS + ">" + PROPERTIES + "</properties>";

		// Indexes count from 0 in document order, so block 1 is shop and connection 1 is forms.
		Wiring w = (Wiring) Wiring.unmarshal(new StringReader(wiring));
		Block shop = w.getBlock(1);
		assertEquals(2, w.getBlockCount());
		assertEquals("base", w.getBlock(0).getId());
		assertEquals("/shop", shop.getMount().getPath());
		assertEquals("cforms", shop.getConnections().getConnection(1).getBlock());
		assertEquals("forms", shop.getConnections().getConnection(1).getName());
		assertEquals("debug", shop.getProperties().getProperty(1).getName());
		assertEquals("blue", shop.getProperties().getProperty(0).getValue());

		StringWriter out = new StringWriter();
		w.marshal(out);
		// An exact match shows attributes and children come back in the same order, empty elements
		// as self-closing tags, with the namespace declared only on the root.
		assertEquals(wiring, body(out));
		out = new StringWriter();
		((Mount) Mount.unmarshal(new StringReader(mount))).marshal(out);
		assertEquals(mount, body(out));
		out = new StringWriter();
		((Connections) Connections.unmarshal(new StringReader(connections))).marshal(out);
		assertEquals(connections, body(out));
		out = new StringWriter();
		((Properties) Properties.unmarshal(new StringReader(properties))).marshal(out);
		assertEquals(properties, body(out));
	}

	@Test
	public void propertiesNeedAtLeastOneProperty() throws Exception {
		Properties properties = new Properties();
		// isValid answers false without throwing, while validate throws the ValidationException.
		assertFalse(properties.isValid());
		try {
			properties.validate();
			fail("an empty properties validated");
		} catch (ValidationException expected) {
		}
		try {
			// The same rule fails unmarshalling, there reported as a MarshalException.
			Properties.unmarshal(new StringReader("<properties" + NS + "/>"));
			fail("an empty properties element unmarshalled");
		} catch (MarshalException expected) {
		}
		Property property = new Property();
		property.setName("skin");
		property.setValue("blue");
		// One property with both attributes set is enough to make the object valid.
		properties.addProperty(property);
		assertTrue(properties.isValid());
		properties.validate();
	}

}
