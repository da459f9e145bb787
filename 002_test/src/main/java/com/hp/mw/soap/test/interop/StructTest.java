/*
 * Runs a fixed sequence of SOAP interop echo calls against the soapinterop.org service for
 * struct-shaped values: a plain struct, an array of structs, a nested struct, conversions between
 * simple values and a struct, and a struct holding a string array. Every test follows the same
 * order: clear the client's type mappings, register converters, property entries and namespaces
 * keyed by the request or response element name, build the input, invoke, then print an OK/FAIL
 * line and the returned fields. The shared client and mapping-file path come from the superclass,
 * and main runs the tests one after another on a single instance.
 */
package com.hp.mw.soap.test.interop;

import java.util.ArrayList;

import org.apache.cocoon.processing.soap.types.SOAPArrayStruct;
import org.apache.cocoon.processing.soap.types.SOAPStruct;
import org.apache.cocoon.processing.soap.types.SOAPStructStruct;

public class StructTest extends SimpleTypeTest {

   /**
    * Lets the superclass handle the command-line arguments, then refuses to go on without a
    * mapping file, because most tests below pass m_mapFile as the converter's map property;
    * failing here stops the run before any call is sent.
    */
   public StructTest(String[] args) throws Exception {
      super(args);

      if (m_mapFile==null) {
         throw new Exception("Mapping file is required: -M<mapping-file-path>");
      }
   }


   public void testEchoStruct() throws Exception {
      // Clearing first means no converter or namespace left over from a previous test in the main
      // sequence can change how this call is serialized.
      m_soapClient.resetTypeMapping();

      // Request keys use the element name "struct" while response keys use "SOAPStruct", so the
      // same converter class is registered separately for each direction.
      m_soapClient.putTypeMapping("conversion.request.struct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");
      m_soapClient.putTypeMapping("conversion.response.SOAPStruct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");

      // The property key joins the element name, the type's namespace URI and type name, and the
      // suffix "map", and its value is the mapping-file path checked in the constructor.
      m_soapClient.putTypeMapping("conversion.request.struct.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);
      m_soapClient.putTypeMapping("conversion.response.SOAPStruct.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);

      m_soapClient.putTypeMapping("namespace.SOAPStruct", "http://soapinterop.org/xsd");
      m_soapClient.setStructNamespace(SOAPStruct.class, "http://soapinterop.org/xsd");

      SOAPStruct value = new SOAPStruct();
      value.setVarString("Hello");
      value.setVarInt(222891);
      value.setVarFloat(-0.0000234881f);

      // The first argument is the expected return class, followed by the service namespace, the
      // operation name, and three parallel arrays of parameter types, names and values that must
      // have equal lengths.
      SOAPStruct result =
            (SOAPStruct)m_soapClient.invokeMethod(SOAPStruct.class,
                                                  "http://soapinterop.org/", "echoStruct",
                                                  new Class[]{SOAPStruct.class}, new String[]{"inputStruct"}, new Object[]{value}
            );

      printResponse("echoStruct");

      // A null result is the only failure this test checks; field values are printed for
      // inspection but not compared with the input.
      String test = result!=null?"OK":"FAIL";
      System.out.println("******************** InteropTest.testEchoStruct " + test);
      if (result==null) {
         return;
      }
      System.out.println("******************** InteropTest.testEchoStruct result: " + result.getVarString());
      System.out.println("******************** InteropTest.testEchoStruct result: " + result.getVarInt());
      System.out.println("******************** InteropTest.testEchoStruct result: " + result.getVarFloat());
   }

   /**
    * Mappings here are keyed by "ArrayElement" in both directions, and, unlike the single-struct
    * test, no struct namespace is set on the client.
    */
   public void testEchoStructArray() throws Exception {
      m_soapClient.resetTypeMapping();

      m_soapClient.putTypeMapping("conversion.request.ArrayElement", "org.apache.cocoon.processing.soap.conversion.CastorConverter");
      m_soapClient.putTypeMapping("conversion.response.ArrayElement", "org.apache.cocoon.processing.soap.conversion.CastorConverter");

      m_soapClient.putTypeMapping("conversion.request.ArrayElement.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);
      m_soapClient.putTypeMapping("conversion.response.ArrayElement.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);

      m_soapClient.putTypeMapping("namespace.ArrayElement", "http://soapinterop.org/xsd");

      SOAPStruct v1 = new SOAPStruct();
      v1.setVarString("Hello");
      v1.setVarInt(222891);
      v1.setVarFloat(-0.0000234881f);

      SOAPStruct v2 = new SOAPStruct();
      v2.setVarString("Goodbye");
      v2.setVarInt(-99999912);
      v2.setVarFloat(2348.81f);

      // Two structs with different string, sign and magnitude values go out, so a reversed or
      // merged echo would show in the printed output.
      SOAPStruct[] value = {v1, v2};

      SOAPStruct[] result =
            (SOAPStruct[])m_soapClient.invokeMethod(SOAPStruct[].class,
                                                    "http://soapinterop.org/", "echoStructArray",
                                                    new Class[]{SOAPStruct[].class}, new String[]{"inputStructArray"}, new Object[]{value}
            );

      printResponse("echoStructArray");

      String test = result!=null?"OK":"FAIL";
      System.out.println("******************** InteropTest.testEchoStructArray " + test);
      if (result==null) {
         return;
      }

      System.out.print("{ ");

      // Elements print one per line, each followed by a comma, and null entries print as the word
      // null instead of being skipped.
      for (int i = 0; i < result.length; i++) {
         if (result[i] == null) {
            System.out.print("\tnull");
         } else {
            System.out.print("\t" + result[i]);
         }

         System.out.println(",");
      }

      System.out.println("}");
   }

   /**
    * Where the other tests pass the mapping file, this one sets a "class" property naming
    * SOAPStructStruct for the outer type, and registers namespaces for both the outer and the
    * inner struct type.
    */
   public void testEchoNestedStruct() throws Exception {
      m_soapClient.resetTypeMapping();

      m_soapClient.putTypeMapping("conversion.request.struct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");
      m_soapClient.putTypeMapping("conversion.request.struct.property.http://soapinterop.org/xsd:SOAPStructStruct:class",
                                  "org.apache.cocoon.processing.soap.types.SOAPStructStruct");
      m_soapClient.putTypeMapping("conversion.response.SOAPStructStruct.property.http://soapinterop.org/xsd:SOAPStructStruct:class",
                                  "org.apache.cocoon.processing.soap.types.SOAPStructStruct");

      m_soapClient.putTypeMapping("conversion.response.SOAPStructStruct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");

      m_soapClient.putTypeMapping("namespace.SOAPStructStruct", "http://soapinterop.org/xsd");
      m_soapClient.putTypeMapping("namespace.SOAPStruct", "http://soapinterop.org/xsd");
      m_soapClient.setStructNamespace(SOAPStruct.class, "http://soapinterop.org/xsd");

      SOAPStructStruct value = new SOAPStructStruct();
      value.setVarString("Hello");
      value.setVarInt(222891);
      value.setVarFloat(-0.0000234881f);
      // The inner struct has to be created and attached before the getters below can fill it in.
      value.setVarStruct(new SOAPStruct());
      value.getVarStruct().setVarFloat(0.987f);
      value.getVarStruct().setVarInt(88);
      value.getVarStruct().setVarString("Goodbye");

      SOAPStructStruct result =
            (SOAPStructStruct)m_soapClient.invokeMethod(SOAPStructStruct.class,
                                                        "http://soapinterop.org/", "echoNestedStruct",
                                                        new Class[]{SOAPStructStruct.class}, new String[]{"inputStruct"}, new Object[]{value}
            );

      printResponse("echoNestedStruct");

      String test = result!=null?"OK":"FAIL";
      System.out.println("******************** InteropTest.testEchoNestedStruct " + test);
      if (result==null) {
         return;
      }
      System.out.println("******************** InteropTest.testEchoNestedStruct result: " + result.getVarString());
      System.out.println("******************** InteropTest.testEchoNestedStruct result: " + result.getVarInt());
      System.out.println("******************** InteropTest.testEchoNestedStruct result: " + result.getVarFloat());
      System.out.println("******************** InteropTest.testEchoNestedStruct result: " + result.getVarStruct().getVarFloat());
      System.out.println("******************** InteropTest.testEchoNestedStruct result: " + result.getVarStruct().getVarInt());
      System.out.println("******************** InteropTest.testEchoNestedStruct result: " + result.getVarStruct().getVarString());
   }

   /**
    * The request sends three separate simple parameters and expects one SOAPStruct back, so only
    * the response-side converter has to build a struct; the request-side entries are registered
    * the same way as in the plain struct test.
    */
   public void testEchoSimpleTypesAsStruct() throws Exception {
      m_soapClient.resetTypeMapping();

      m_soapClient.putTypeMapping("conversion.request.struct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");
      m_soapClient.putTypeMapping("conversion.response.SOAPStruct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");

      m_soapClient.putTypeMapping("conversion.request.struct.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);
      m_soapClient.putTypeMapping("conversion.response.SOAPStruct.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);


      m_soapClient.putTypeMapping("namespace.SOAPStruct", "http://soapinterop.org/xsd");
      m_soapClient.setStructNamespace(SOAPStruct.class, "http://soapinterop.org/xsd");

      SOAPStruct result =
            (SOAPStruct)m_soapClient.invokeMethod(SOAPStruct.class,
                                                  "http://soapinterop.org/", "echoSimpleTypesAsStruct",
                                                  new Class[]{String.class, Integer.TYPE, Float.TYPE}, new String[]{"inputString", "inputInteger", "inputFloat"},
                                                  new Object[]{"Hi", new Integer(4567), new Float(99.88f)}
            );

      printResponse("echoSimpleTypesAsStruct");

      String test = result!=null?"OK":"FAIL";
      System.out.println("******************** InteropTest.testEchoSimpleTypesAsStruct " + test);
      if (result==null) {
         return;
      }
      System.out.println("******************** InteropTest.testEchoSimpleTypesAsStruct result: " + result.getVarString());
      System.out.println("******************** InteropTest.testEchoSimpleTypesAsStruct result: " + result.getVarInt());
      System.out.println("******************** InteropTest.testEchoSimpleTypesAsStruct result: " + result.getVarFloat());
   }

   /**
    * The reverse of the previous test: one struct goes out and the reply comes back as a list of
    * simple values that the code rebuilds into a struct locally.
    */
   public void testEchoStructAsSimpleTypes() throws Exception {
      m_soapClient.resetTypeMapping();

      m_soapClient.putTypeMapping("conversion.request.struct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");
      m_soapClient.putTypeMapping("conversion.response.SOAPStruct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");

      m_soapClient.putTypeMapping("conversion.request.struct.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);
      m_soapClient.putTypeMapping("conversion.response.SOAPStruct.property.http://soapinterop.org/xsd:SOAPStruct:map", m_mapFile);

      m_soapClient.putTypeMapping("namespace.SOAPStruct", "http://soapinterop.org/xsd");

      m_soapClient.setStructNamespace(SOAPStruct.class, "http://soapinterop.org/xsd");

      SOAPStruct value = new SOAPStruct();
      value.setVarString("Hello");
      value.setVarInt(222891);
      value.setVarFloat(-0.0000234881f);

      // The struct is created before the call so the printing below always has an object, even
      // when the list is null or empty; unset fields keep their defaults.
      SOAPStruct result = new SOAPStruct();

      ArrayList resultList =
            (ArrayList)m_soapClient.invokeMethod(ArrayList.class,
                                                 "http://soapinterop.org/", "echoStructAsSimpleTypes",
                                                 new Class[]{SOAPStruct.class}, new String[]{"inputStruct"}, new Object[]{value}
            );

      printResponse("echoStructAsSimpleTypes");
      // OK needs a non-null list of exactly three items, but the output lines below print whatever
      // was rebuilt, whether the result is OK or FAIL.
      String test = resultList!=null && resultList.size()==3?"OK":"FAIL";

      // Each item is matched by its runtime type to a struct field, so order in the list does not
      // matter. Items of other types are ignored, and a second item of the same type overwrites
      // the first.
      for (int i = 0; resultList!=null && i < resultList.size(); i++) {
         Object o = resultList.get(i);

         if (o instanceof String) {
            result.setVarString((String)o);
         } else
            if (o instanceof Float) {
               result.setVarFloat(((Float)o).floatValue());
            } else
               if (o instanceof Integer) {
                  result.setVarInt(((Integer)o).intValue());
               }
      }

      System.out.println("******************** InteropTest.testEchoStructAsSimpleTypes " + test);
      System.out.println("******************** InteropTest.testEchoStructAsSimpleTypes result: " + result.getVarString());
      System.out.println("******************** InteropTest.testEchoStructAsSimpleTypes result: " + result.getVarInt());
      System.out.println("******************** InteropTest.testEchoStructAsSimpleTypes result: " + result.getVarFloat());
   }

   /**
    * The request parameter is named "ExampleStruct", and the map property is keyed on
    * SOAPArrayStruct for both request and response.
    */
   public void testEchoNestedArray() throws Exception {
      m_soapClient.resetTypeMapping();

      m_soapClient.putTypeMapping("conversion.request.struct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");
      m_soapClient.putTypeMapping("conversion.response.SOAPArrayStruct", "org.apache.cocoon.processing.soap.conversion.CastorConverter");

      m_soapClient.putTypeMapping("conversion.request.struct.property.http://soapinterop.org/xsd:SOAPArrayStruct:map", m_mapFile);
      m_soapClient.putTypeMapping("conversion.response.SOAPArrayStruct.property.http://soapinterop.org/xsd:SOAPArrayStruct:map", m_mapFile);

      m_soapClient.putTypeMapping("namespace.SOAPArrayStruct", "http://soapinterop.org/xsd");
      m_soapClient.setStructNamespace(SOAPArrayStruct.class, "http://soapinterop.org/xsd");

      SOAPArrayStruct value = new SOAPArrayStruct();
      value.setVarString("Hello");
      value.setVarInt(222891);
      value.setVarFloat(-0.0000234881f);
      // Three strings are sent so the length check below can confirm the nested array came back
      // whole.
      value.setVarArray(new String[]{"abc", "def", "ghi"});

      SOAPArrayStruct result =
             (SOAPArrayStruct)m_soapClient.invokeMethod(SOAPArrayStruct.class,
                                                        "http://soapinterop.org/", "echoNestedArray",
                                                        new Class[]{SOAPArrayStruct.class}, new String[]{"ExampleStruct"}, new Object[]{value}
             );

      printResponse("echoStructAsSimpleTypes");

      // Checking for a non-null array of length 3 before the print lines is what makes indexes 0
      // to 2 below safe; a shorter or missing array gives FAIL and an early return.
      String test = result!=null && result.getVarArray()!=null && result.getVarArray().length==3?"OK":"FAIL";
      System.out.println("******************** InteropTest.echoNestedArray " + test);
      if (test.equals("FAIL")) {
         return;
      }
      System.out.println("******************** InteropTest result: " + result.getVarString());
      System.out.println("******************** InteropTest result: " + result.getVarInt());
      System.out.println("******************** InteropTest result: " + result.getVarFloat());
      System.out.println("******************** InteropTest result: " + result.getVarArray()[0]);
      System.out.println("******************** InteropTest result: " + result.getVarArray()[1]);
      System.out.println("******************** InteropTest result: " + result.getVarArray()[2]);
   }

   /**
    * Tests run in a fixed order on one instance, and each one resets the shared mappings itself;
    * an exception in any test propagates out of main and the remaining tests do not run.
    */
   public static void main(String[] args) throws Exception {
      StructTest interop = new StructTest(args);
      interop.testEchoStruct();
      interop.testEchoStructArray();
      interop.testEchoNestedStruct();
      interop.testEchoSimpleTypesAsStruct();
      interop.testEchoStructAsSimpleTypes();
      interop.testEchoNestedArray();
   }

}
