/*
 * Writes each value as the single argument "arg" of a SoapMethod, parses the request text with
 * SoapDOM and reads the argument back through Serializer.deserialize with the same type table,
 * expecting the input back. assertRoundTrip runs this twice, untyped and typed. Tables are null,
 * the client's table, or copies of it with keys added that swap in base64, a row-major array
 * converter or Castor converters. Other tests check href resolution and the exceptions for
 * unsupported types, missing converters and unknown xsi types.
 */
package com.hp.soap.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.soap.client.SoapMethod;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.xml.HrefTable;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.XMLUtil;

import java.awt.Point;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.cocoon.processing.soap.types.SOAPStruct;
import org.apache.cocoon.processing.soap.types.SOAPStructStruct;
import org.junit.Test;
import org.w3c.dom.Element;

import test.handler.SimpleStruct;

/**
 * Values go out as SoapMethod arguments, as text and back through Serializer: with no type table
 * (the server's built-in helpers) and with the client's table (the cocoon handlers).
 */
public class SerializerTest {
	/**
	 * Package prefixes that the tables join to short handler class names.
	 */
	private static final String TYPES = "org.apache.cocoon.processing.soap.types.";
	private static final String CONVERSION = "org.apache.cocoon.processing.soap.conversion.";

	/** The default table of SoapClient.readTypesMap. */
	static HashMap clientTypes() {
		String[] table = {"int", "IntType", "string", "StringType", "short", "ShortType", "long", "LongType",
			"float", "FloatType", "double", "DoubleType", "byte", "ByteType", "boolean", "BooleanType",
			"timeInstant", "DateTimeType", "dateTime", "DateTimeType", "decimal", "DecimalType",
			"base64", "Base64Type", "base64Binary", "Base64Type", "hexBinary", "HexBinaryType",
			"Array", "ArrayType", "struct", "StructType", "[B", "HexBinaryType",
			"java.lang.Integer", "IntType", "java.lang.String", "StringType", "java.lang.Short", "ShortType",
			"java.lang.Long", "LongType", "java.lang.Float", "FloatType", "java.lang.Double", "DoubleType",
			"java.lang.Byte", "ByteType", "java.lang.Boolean", "BooleanType", "java.util.Date", "DateTimeType",
			"java.math.BigDecimal", "DecimalType", "java.lang.reflect.Array", "ArrayType"};
		HashMap types = new HashMap();
		// Steps by two, reading the key at i and its handler at i + 1, so the table must have an
		// even length.
		for (int i = 0; i < table.length; i += 2)
			types.put(table[i], TYPES + table[i + 1]);
		return types;
	}

	/**
	 * The one-element arrays give the single argument its type, name, value and typed flag;
	 * namespaces may be null, as unsupportedTypesAndUnknownXsiType passes.
	 */
	static Object roundTrip(Class type, Object value, boolean typed, HashMap types, NamespaceMap namespaces) throws Exception {
		SoapMethod method = new SoapMethod("urn:test", "echo");
		method.addArguments(new Class[] {type}, new String[] {"arg"}, new Object[] {value}, namespaces, new boolean[] {typed}, types);
		Element root = new SoapDOM(method.toString()).getRoot();
		// The HrefTable is built from the whole root so href references to multiRef elements can
		// be resolved; the argument is found by its name "arg".
		return Serializer.deserialize(new HrefTable(root), type, XMLUtil.getChild(root, "arg"), types);
	}

	static void assertRoundTrip(String message, Class type, Object value, HashMap types) throws Exception {
		for (int typed = 0; typed < 2; typed++) {
			Object result = roundTrip(type, value, typed == 1, types, new NamespaceMap());
			String what = message + (typed == 1 ? " typed " : " untyped ") + (value == null ? null : value.getClass().getName());
			// Arrays don't compare by content with equals, so both sides are wrapped and compared
			// with deepToString, which also covers String[][] and primitive arrays.
			if (value != null && value.getClass().isArray())
				assertEquals(what, Arrays.deepToString(new Object[] {value}), Arrays.deepToString(new Object[] {result}));
			else
				assertEquals(what, value, result);
		}
	}

	@Test
	public void simpleTypesRoundTrip() throws Exception {
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte)i;
		// Edge values: Long.MIN_VALUE, a string whose spaces, newlines, backslash, tab and quote
		// must survive as text, a 40-digit BigDecimal, and "0.00001200", whose trailing zeros must
		// be kept because BigDecimal.equals compares scale.
		Object[][] values = {{int.class, new Integer(123456789)}, {short.class, new Short((short)-7)},
			{long.class, new Long(Long.MIN_VALUE)}, {float.class, new Float(1234.5679f)}, {double.class, new Double(-4.4444E-19)},
			{byte.class, new Byte((byte)-56)}, {boolean.class, Boolean.TRUE}, {String.class, "     \nHello,    \n\n\\\t\"     "},
			{Date.class, new Date(1234567890123L)}, {BigDecimal.class, new BigDecimal("1234567890123456789012345678901234567890")},
			{BigDecimal.class, new BigDecimal("0.00001200")}, {byte[].class, bytes}};
		HashMap base64 = clientTypes();
		// Same table except byte[] goes to Base64Type instead of HexBinaryType, so byte[] is
		// tested in both encodings.
		base64.put("[B", TYPES + "Base64Type");
		HashMap[] tables = {null, clientTypes(), base64};
		for (int t = 0; t < tables.length; t++) {
			for (int i = 0; i < values.length; i++)
				assertRoundTrip("table " + t, (Class)values[i][0], values[i][1], tables[t]);
		}
	}

	@Test
	public void arraysRoundTrip() throws Exception {
		// Every row starts with null and ends with an empty string, so both must survive inside
		// nested arrays.
		String[][] table = {{null, "AFuzzy", "aWuzzy", ""}, {null, "BFuzzy", "bWuzzy", ""}, {null, "CFuzzy", "cWuzzy", ""}};
		Object[] values = {new int[] {1234, -455512339, 0}, new float[] {1234.5679f, -4.4444E-19f, 0}, new String[] {null, "Fuzzy", "Wuzzy", ""}, table};
		HashMap rowMajor = clientTypes();
		// Requests and responses for Array both go through the row-major converter.
		rowMajor.put("conversion.request.Array", CONVERSION + "ArrayRowMajorConverter");
		rowMajor.put("conversion.response.Array", CONVERSION + "ArrayRowMajorConverter");
		HashMap[] tables = {null, rowMajor};
		for (int t = 0; t < tables.length; t++) {
			for (int i = 0; i < values.length; i++)
				assertRoundTrip("table " + t, values[i].getClass(), values[i], tables[t]);
		}
	}

	@Test
	public void structsRoundTrip() throws Exception {
		SimpleStruct simple = new SimpleStruct();
		simple.intField = 5;
		simple.floatField = 1.5f;
		simple.booleanField = true;
		simple.integerField = new Integer(-3);
		simple.stringField = "simple";
		simple.intArrayField = new int[] {1, 2};
		simple.pointField = new Point(7, 8);
		// With no table, the built-in helpers handle public fields, including an int array and a
		// java.awt.Point.
		assertRoundTrip("built-in", SimpleStruct.class, simple, null);

		// the client's way to nested beans: Castor by introspection (StructTest.testEchoNestedStruct)
		HashMap types = clientTypes();
		// The keys join a conversion direction and type name with a property suffix naming the xsd
		// qualified type and the class Castor should build.
		String property = ".property.http://soapinterop.org/xsd:SOAPStructStruct:class";
		types.put("conversion.request.struct", CONVERSION + "CastorConverter");
		types.put("conversion.request.struct" + property, SOAPStructStruct.class.getName());
		types.put("conversion.response.SOAPStructStruct", CONVERSION + "CastorConverter");
		types.put("conversion.response.SOAPStructStruct" + property, SOAPStructStruct.class.getName());
		NamespaceMap namespaces = new NamespaceMap();
		namespaces.setNamespace(SOAPStructStruct.class, "http://soapinterop.org/xsd");
		SOAPStructStruct nested = new SOAPStructStruct();
		nested.setVarString("Hello");
		nested.setVarInt(222891);
		nested.setVarFloat(-0.0000234881f);
		nested.setVarStruct(new SOAPStruct());
		nested.getVarStruct().setVarString("Goodbye");
		nested.getVarStruct().setVarInt(88);
		nested.getVarStruct().setVarFloat(0.987f);
		// Compared through toString.
		assertEquals(nested.toString(), String.valueOf(roundTrip(SOAPStructStruct.class, nested, true, types, namespaces)));
	}

	@Test
	public void structArrayThroughCastorMapping() throws Exception {
		// The classpath mapping resource is turned into a file path, which is the value the
		// converter is given.
		String mapping = new java.io.File(getClass().getResource("/com/hp/mw/soap/test/interop/mapping.xml").toURI()).getPath();
		HashMap types = clientTypes();
		String property = ".property.http://soapinterop.org/xsd:SOAPStruct:map";
		types.put("conversion.request.ArrayElement", CONVERSION + "CastorConverter");
		types.put("conversion.request.ArrayElement" + property, mapping);
		types.put("conversion.response.ArrayElement", CONVERSION + "CastorConverter");
		types.put("conversion.response.ArrayElement" + property, mapping);
		// Gives the array items the interop namespace.
		types.put("namespace.ArrayElement", "http://soapinterop.org/xsd");
		SOAPStruct[] value = {new SOAPStruct(), new SOAPStruct()};
		value[0].setVarString("Hello");
		value[0].setVarInt(222891);
		value[0].setVarFloat(-0.0000234881f);
		value[1].setVarString("Goodbye");
		for (int typed = 0; typed < 2; typed++) {
			Object result = roundTrip(SOAPStruct[].class, value, typed == 1, types, new NamespaceMap());
			assertEquals(Arrays.asList(value).toString(), Arrays.asList((SOAPStruct[])result).toString());
		}
	}

	@Test
	public void hrefIsFollowed() throws Exception {
		// The return element holds only href='#id0', so deserialize must follow it to the multiRef
		// with id id0, whose xsi:type is xsd:int.
		Element body = new SoapDOM("<Body xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
			+ "<echoResponse><return href='#id0'/></echoResponse><multiRef id='id0' xsi:type='xsd:int'>42</multiRef></Body>").getRoot();
		Element ret = XMLUtil.getChild(XMLUtil.getChild(body, "echoResponse"), "return");
		assertEquals(new Integer(42), Serializer.deserialize(new HrefTable(body), int.class, ret));
		// The client's table must resolve the href to the same value as the built-in path.
		assertEquals(new Integer(42), Serializer.deserialize(new HrefTable(body), int.class, ret, clientTypes()));
	}

	@Test
	public void unsupportedTypesAndUnknownXsiType() throws Exception {
		try {
			Serializer.serialize(Hashtable.class, new Hashtable(), "arg");
			fail("Hashtable serialized");
		} catch (TypeUnsupportedException e) {
			// isTypeSupported agrees with serialize about Hashtable.
			assertTrue(!Serializer.isTypeSupported(Hashtable.class));
		}
		try {
			// With no table, a struct without public fields is refused, and the message says it
			// has no fields.
			roundTrip(SOAPStruct.class, new SOAPStruct(), true, null, null);
			fail("a struct with no public fields serialized");
		} catch (TypeUnsupportedException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("no fields") > 0);
		}
		// the same faults through the client's handlers are thrown, not turned into null
		try {
			Serializer.serialize(SOAPStruct.class, new SOAPStruct(), "arg", true, new NamespaceMap(), clientTypes());
			fail("a struct with no public fields serialized");
		} catch (TypeUnsupportedException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("no fields") > 0);
		}
		try {
			// clientTypes has no conversion entry for struct, so reading one fails with "no
			// converter".
			Serializer.deserialize(null, SOAPStruct.class, new SoapDOM("<arg><varInt>1</varInt></arg>").getRoot(), clientTypes());
			fail("a struct read without a converter");
		} catch (SerializationException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf("no converter") >= 0);
		}
		// The second item's xsi:type is an xsd name the reader doesn't know; the exception message
		// is its local name alone.
		Element array = new SoapDOM("<arg xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
			+ "<item xsi:type='xsd:int'>1</item><item xsi:type='xsd:integral'>2</item></arg>").getRoot();
		try {
			Serializer.deserialize(null, int[].class, array);
			fail("xsd:integral read");
		} catch (TypeUnsupportedException e) {
			assertEquals("integral", e.getMessage());
		}
	}
}
