/*
 * Generates WSDL for test handler classes, parses the text back with SoapDOM and walks the
 * definitions with XMLUtil.getChild to check schema types, messages, port type, binding and
 * service address. One WSDLWriter collects the methods of several classes before its
 * representation is taken. A class with a parameter type the serializer can't handle makes
 * addMethods throw TypeUnsupportedException.
 */
package com.hp.soap.description;

import static org.junit.Assert.*;

import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.servlet.MessageEndpoint;
import com.hp.soap.xml.SoapDOM;
import com.hp.soap.xml.XMLUtil;

import org.junit.Test;
import org.w3c.dom.Element;

import test.handler.Point3D;
import test.handler.StructRPCTarget;
import test.tool.WSDLGenerator;

public class WSDLWriterTest
{
	@Test
	public void arraysStructsAndVoid() throws Exception
	{
		// Only this method and its parameter types are described; Point3D[][] yields one array
		// type for each dimension.
		Element defs = new SoapDOM(WSDLGenerator.generateWSDL(StructRPCTarget.class, "setMultiDimArrayOfPoint3D",
			new Class[] { Point3D[][].class }).getRepresentation()).getRoot();
		Element schema = XMLUtil.getChild(XMLUtil.getChild(defs, "types"), "schema");
		// nested arrays refer to their own array type, structs are an empty xsd:all
		assertEquals("s0:ArrayOfPoint3D[]", arrayType(schema, "ArrayOfArrayOfPoint3D"));
		assertEquals("s0:Point3D[]", arrayType(schema, "ArrayOfPoint3D"));
		// Point3D's complexType holds an xsd:all with no element children.
		assertEquals(0, XMLUtil.countElementChildren(XMLUtil.getChild(XMLUtil.getChild(schema, "complexType", "name", "Point3D"), "all")));
		assertEquals("s0:ArrayOfArrayOfPoint3D", XMLUtil.getChild(XMLUtil.getChild(defs, "message", "name",
			"setMultiDimArrayOfPoint3DInput1"), "part").getAttribute("type"));
		// void: an output message without parts, no output in port type and binding
		assertEquals(0, XMLUtil.countElementChildren(XMLUtil.getChild(defs, "message", "name", "setMultiDimArrayOfPoint3DOutput1")));
		assertNull(XMLUtil.getChild(XMLUtil.getChild(XMLUtil.getChild(defs, "portType"), "operation"), "output"));
		assertNull(XMLUtil.getChild(XMLUtil.getChild(XMLUtil.getChild(defs, "binding"), "operation"), "output"));
		assertEquals("http://myserver:100/prefix/StructRPCTarget",
			XMLUtil.getChild(XMLUtil.getChild(XMLUtil.getChild(defs, "service"), "port"), "address").getAttribute("location"));

		// arrays of simple types; overloads get numbered messages
		WSDLWriter writer = new WSDLWriter(new MessageEndpoint("h", 1, "/rpc/x"));
		writer.addMethods(StructRPCTarget.class);
		writer.addMethods(test.handler.RPCTarget.class);
		defs = new SoapDOM(writer.getRepresentation()).getRoot();
		assertEquals("xsd:int[]", arrayType(XMLUtil.getChild(XMLUtil.getChild(defs, "types"), "schema"), "ArrayOfint"));
		// The suffix 2 shows a second overload of toUpper got its own numbered input message.
		assertNotNull(XMLUtil.getChild(defs, "message", "name", "toUpperInput2"));

		// a type the serializer can't take is refused by name
		writer = new WSDLWriter(new MessageEndpoint("h", 1, "/rpc/x"));
		try
		{
			writer.addMethods(test.handler.HashtableTarget.class);
			fail();
		}
		catch (TypeUnsupportedException e)
		{
			// The message ends with the Java class name of the refused type.
			assertTrue(e.getMessage(), e.getMessage().endsWith("not supported: java.util.Hashtable"));
		}
	}

	/**
	 * Follows complexType with the given name, then complexContent, restriction and attribute, and
	 * reads arrayType in the WSDL namespace, for example "s0:Point3D[]".
	 */
	private static String arrayType(Element schema, String name)
	{
		Element restriction = XMLUtil.getChild(XMLUtil.getChild(XMLUtil.getChild(schema, "complexType", "name", name),
			"complexContent"), "restriction");
		return XMLUtil.getChild(restriction, "attribute").getAttributeNS("http://schemas.xmlsoap.org/wsdl/", "arrayType");
	}
}
