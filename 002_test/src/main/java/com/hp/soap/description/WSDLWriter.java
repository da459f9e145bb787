/*
 * Builds a WSDL description of an RPC, SOAP-encoded service at a message endpoint, from the Java
 * methods registered on it. Methods pass a serializer check when added and are kept in the order
 * added. Each request for the description rebuilds the whole definitions tree from them.
 * makeDefinitions appends types, messages, portType, binding and service in that order, and these
 * sections refer to each other by names built from the service and method names under the s0
 * prefix, which is bound to the tempuri namespace. The type table is filled while types are
 * written and then read to name message parts and array items.
 */
package com.hp.soap.description;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.ServiceDescription;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.serialization.Serializer;
import com.hp.soap.servlet.MessageEndpoint;
import com.hp.soap.type.TypeUtil;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class WSDLWriter implements ServiceDescription
{
   /**
    * Methods in insertion order; this order fixes both the order of operations in the output and
    * the overload numbers given to message names.
    */
   private Vector mMethods = new Vector();
   private String mServiceName;
   /**
    * Text form of the endpoint's URL, written as the soap:address location of the single port.
    */
   private String mEndpoint;

   public void addMethod(Method m) throws TypeUnsupportedException
   {
      // A method with a type the serializer can't take is refused with the type's name.
      Serializer.validateMethodIsSerializable(m);

      // Duplicates are not checked, so adding the same Method twice yields two operations with
      // different overload numbers.
      mMethods.add(m);
   }

   private void appendBinding(ElementWrapper defs, String serviceName, Vector methods)
      throws TypeUnsupportedException
   {
      // The binding name is serviceName + "Binding", the name the service's port points to with
      // its s0-prefixed binding attribute.
      ElementWrapper n = new ElementWrapper("binding");

      n.setAttribute("name", serviceName + "Binding");
      // Points back to the portType written by appendPortType, whose name uses the same
      // serviceName + "PortType" pattern.
      n.setAttribute("type", "s0:" + serviceName + "PortType");

      appendSoapBinding(n);

      for (Enumeration e = methods.elements(); e.hasMoreElements();)
      {
         Method m = (Method) e.nextElement();
         appendBindingOperation(n, serviceName, m);
      }

      defs.appendChild(n);
   }

   private void appendBindingOperation(ElementWrapper binding, String serviceName, Method m)
   {
      // Binding operations carry only the method name and no overload number, so overloaded
      // methods give several operations with the same name here.
      ElementWrapper n = new ElementWrapper("operation");

      n.setAttribute("name", m.getName());

      ElementWrapper soapOp = new ElementWrapper("soap:operation");

      soapOp.setAttribute("soapAction", TEMPURI);
      n.appendChild(soapOp);

      ElementWrapper in = new ElementWrapper("input");
      ElementWrapper body = new ElementWrapper("soap:body");

      body.setAttribute("use", "encoded");
      body.setAttribute("namespace", TEMPURI);
      body.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
      in.appendChild(body);
      n.appendChild(in);

      // A void method gets an input but no output, matching appendPortTypeOperation, which also
      // leaves out the output for void methods.
      if (m.getReturnType() != Void.TYPE)
      {
         ElementWrapper out = new ElementWrapper("output");
         body = new ElementWrapper("soap:body");
         body.setAttribute("use", "encoded");
         body.setAttribute("namespace", TEMPURI);
         body.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
         out.appendChild(body);
         n.appendChild(out);
      }
      
      binding.appendChild(n);
   }

   private void appendMessages(ElementWrapper defs, Vector methods)
      throws TypeUnsupportedException
   {
      // Counts how often each method name has appeared, so overloads get distinct message names: a
      // second method named get yields getInput2 and getOutput2.
      HashMap nameCounts = new HashMap();

      for (Enumeration e = methods.elements(); e.hasMoreElements();)
      {
         Method m = (Method) e.nextElement();
         Integer count = (Integer) nameCounts.get(m.getName());
         if (count == null)
         {
            count = new Integer(1);
         }
         else
         {
            count = new Integer(count.intValue() + 1);
         }
         // appendPortType repeats this count over the same Vector in the same order, which is what
         // makes its s0:...InputN and ...OutputN references match the messages made here.
         nameCounts.put(m.getName(), count);

         appendMessageInput(defs, m, count.intValue());
         // The output message is appended even for void methods; it then has no part.
         appendMessageOutput(defs, m, count.intValue());
      }
   }

   private void appendPortType(ElementWrapper defs, String serviceName, Vector methods)
      throws TypeUnsupportedException
   {
      ElementWrapper portType = new ElementWrapper("portType");

      portType.setAttribute("name", serviceName + "PortType");

      // Restarted per call and in step with appendMessages; changing either counting loop alone
      // breaks the message references.
      HashMap nameCounts = new HashMap();

      for (Enumeration e = methods.elements(); e.hasMoreElements();)
      {
         Method m = (Method) e.nextElement();
         Integer count = (Integer) nameCounts.get(m.getName());
         if (count == null)
         {
            count = new Integer(1);
         }
         else
         {
            count = new Integer(count.intValue() + 1);
         }
         nameCounts.put(m.getName(), count);

         appendPortTypeOperation(portType, m, count.intValue());
      }

      defs.appendChild(portType);
   }

   private void appendPortTypeOperation(ElementWrapper portType, Method m, int uniqueCount)
   {
      ElementWrapper operation = new ElementWrapper("operation");

      operation.setAttribute("name", m.getName());

      ElementWrapper input = new ElementWrapper("input");

      // With uniqueCount 1 for a method named add, this gives s0:addInput1, the name
      // appendMessageInput gave that message.
      input.setAttribute("message", "s0:" + m.getName() + "Input" + uniqueCount);
      operation.appendChild(input);

      if (m.getReturnType() != java.lang.Void.TYPE)
      {
         ElementWrapper output = new ElementWrapper("output");

         output.setAttribute("message", "s0:" + m.getName() + "Output" + uniqueCount);
         operation.appendChild(output);
      }

      portType.appendChild(operation);
   }

   private void appendSoapBinding(ElementWrapper selement)
   {
      ElementWrapper sba = new ElementWrapper("soap:binding");

      sba.setAttribute("style", "rpc");
      sba.setAttribute("transport", "http://schemas.xmlsoap.org/soap/http");
      selement.appendChild(sba);
   }

   /**
    * The tag name a discovery document uses to refer to this contract.
    */
   public String getDiscoTagName()
   {
      return SERVICE_TAG_NAME;
   }

   String getEndpoint()
   {
      return mEndpoint;
   }

/*--------------------------------------------------------------- public
 * Returns the WSDL document as XML text, or null if a type is unsupported
 */   
   public String getRepresentation()
   {
      try
      {
         // Builds a new definitions tree on every call, so methods added after an earlier call
         // show up in later output.
         return makeDefinitions(mEndpoint, mServiceName, mMethods).toFullXML();
      }
      catch (TypeUnsupportedException e)
      {
         // Any type the serializer can't map makes the whole description unavailable rather than
         // partly written.
         return null;
      }
   }

   String getServiceName()
   {
      return mServiceName;
   }

   public void setServiceName(String name)
   {
      mServiceName = name;
   }

   private TypeTable mTypeTable = new TypeTable();
   private static final String SERVICE_TAG_NAME = "scl:contractRef";
   final static String TEMPURI = "http://tempuri.org/";

/*---------------------------------------------------------- Constructor
 * Construct WSDL Writer
 */
   public WSDLWriter(MessageEndpoint endpoint)
   {
      // The endpoint is required because both the service name and the soap:address location come
      // from it.
      if(endpoint == null)
		 throw new IllegalArgumentException("WSDL requires a service endpoint");
		
   		// The service name is the last path segment: a file of /soap/Employee gives Employee; a
   		// path with no slash gives the whole string, since lastIndexOf returns -1 and the
   		// substring starts at 0.
   		String path = endpoint.getFile();
		setServiceName(path.substring(path.lastIndexOf("/") + 1));
		setEndpoint(endpoint);
   }
	
   public void addMethods(Class classToExpose) throws TypeUnsupportedException
   {
      // Methods are added one at a time, so if one is refused, those before it stay in the method
      // list.
      Vector methods = TypeUtil.getPublicDeclaredMethods(classToExpose);

      for(int i = 0; i < methods.size(); i++)
   	     addMethod((Method)methods.elementAt(i));
   }
	

/*------------------------------------------------------------ private
 * appends a &lt;message name="CreateEmployeeInput"&gt;  &lt;part name="emp" type="s0:Employee" /&gt; &lt;/message&gt; to
 * the definitions element
 *
 * @param defs the definitions ElementWrapper
 * @param m the method
 */
   private void appendMessageInput(ElementWrapper defs, Method m, int uniqueCount)
      throws TypeUnsupportedException
   {
      ElementWrapper message = new ElementWrapper("message");

      message.setAttribute("name", m.getName() + "Input" + uniqueCount);

      Class[] ty = m.getParameterTypes();

      // Parts are named arg1, arg2 and so on by parameter position, counting from one; a method
      // with no parameters gives an empty input message.
      for (int i = 0; i < ty.length; i++)
      {
         ElementWrapper part = makePart("arg" + (i + 1), ty[i]);
         message.appendChild(part);
      }

      defs.appendChild(message);
   }

   private void appendMessageOutput(ElementWrapper defs, Method m, int uniqueCount)
      throws TypeUnsupportedException
   {
      ElementWrapper message = new ElementWrapper("message");

      message.setAttribute("name", m.getName() + "Output" + uniqueCount);

      Class ty = m.getReturnType();

      if (ty != java.lang.Void.TYPE)
      {
         ElementWrapper part = makePart("return", ty);
         message.appendChild(part);
      }

      defs.appendChild(message);
   }

/*----------------------------------------------------------- private
 * appends &lt;service name="CreateEmployeeService"&gt;
 * &lt;port name="CreateEmployeeServicePortType" binding="s0:CreateEmployeeServiceBinding"&gt;
 * &lt;soap:address location="http://host.example/service" /&gt;
 * &lt;/port&gt;
 * &lt;/service&gt;
 *
 * @param defs the definitions ElementWrapper
 */
   private void appendService(ElementWrapper defs, String serviceName, String endpoint)
   {
      // A single service with a single port whose names repeat the patterns used by appendPortType
      // and appendBinding.
      ElementWrapper n = new ElementWrapper("service");

      n.setAttribute("name", serviceName);

      ElementWrapper port = new ElementWrapper("port");

      port.setAttribute("name", serviceName + "PortType");
      port.setAttribute("binding", "s0:" + serviceName + "Binding");

      ElementWrapper address = new ElementWrapper("soap:address");

      address.setAttribute("location", endpoint);
      port.appendChild(address);
      n.appendChild(port);
      defs.appendChild(n);
   }

/*------------------------------------------------------------ private
 *  appends:
 * <service
 *  name="DownloadDoc"
 * /> 
 * 
 * 
 * @param defs the definitions ElementWrapper
 * @param serviceName the serviceName
 */
   private void appendServiceEmpty(ElementWrapper defs, String serviceName)
   {
   	  ElementWrapper service = new ElementWrapper("service");
   	  service.setAttribute("name",serviceName);
   	  defs.appendChild(service);
   }	

/*---------------------------------------------------------- private
 * appends the types used by the methods' signatures
 * <types>
 * <xsd:schema 
 *   attributeFormDefault="qualified"
 * 	 elementFormDefault="qualified" 
 *   targetNamespace="http://tempuri.org/">
 * <xsd:complexType name="Employee">
 * <xsd:all />
 * </xsd:complexType>
 * </xsd:schema>
 * </types>
 *
 * @param defs the definitions ElementWrapper
 * @param methods a list of methods to publish
 */
   private void appendTypes(ElementWrapper defs, Vector methods)
      throws TypeUnsupportedException
   {
      ElementWrapper ntypes = new ElementWrapper("types");
      ElementWrapper schema = new ElementWrapper("xsd:schema");

      schema.setAttribute("attributeFormDefault", "qualified"); 
      schema.setAttribute("elementFormDefault", "qualified");
      schema.setAttribute("targetNamespace", TEMPURI);

      for (Enumeration e = methods.elements(); e.hasMoreElements();)
      {
         Method m = (Method) e.nextElement();
         // Registration happens before any message is written, so every parameter and return type
         // has a table name by the time makePart asks getTypeNameNS for it.
         mTypeTable.register(m); // signature types
      }

      // define each registered type as an array or struct
      for (Enumeration e = mTypeTable.names(); e.hasMoreElements();)
      {
         // Every name registered in the table so far gets a complexType, whether it came from this
         // call or an earlier one.
         String s = (String) e.nextElement();

         Class ty = mTypeTable.getType(s);

         // Arrays are checked first; every other registered type is written as a struct.
         if (ty.isArray())
         {
            appendTypesArrayDefinition(schema, s, ty);
            continue;
         }
         appendTypesStructDefinition(schema, s, ty);
      }

      // embed it
      ntypes.appendChild(schema);
      defs.appendChild(ntypes);
   }

/*------------------------------------------------------------ private
 * writes an array xsd:complexType
 * &lt;xsd:complexType name="ArrayOfString"&gt;
 * &lt;xsd:complexContent&gt;
 * &lt;xsd:restriction base="SOAP-ENC:Array"&gt;
 * &lt;xsd:attribute ref="SOAP-ENC:arrayType" wsdl:arrayType="xsd:string[]" /&gt;
 * &lt;xsd:sequence&gt;
 * &lt;xsd:element minOccurs="0" maxOccurs="unbounded" name="arrayElement" type="xsd:string" nillable="true" /&gt;
 * &lt;/xsd:sequence&gt;
 * &lt;/xsd:restriction&gt;
 * &lt;/xsd:complexContent&gt;
 * &lt;/xsd:complexType&gt;
 *
 * @param schema the schema ElementWrapper
 * @param name the type name
 * @param cl the associated Class
 */
   private void appendTypesArrayDefinition(ElementWrapper schema, String name, Class cl)
      throws TypeUnsupportedException
   {
      ElementWrapper nct = new ElementWrapper("xsd:complexType");

      nct.setAttribute("name", name);

      ElementWrapper complex = new ElementWrapper("xsd:complexContent");
      ElementWrapper restraint = new ElementWrapper("xsd:restriction");

      restraint.setAttribute("base", "SOAP-ENC:Array");

      // The item type is named like a part type, so an array of a registered struct Employee has
      // item type s0:Employee and arrayType s0:Employee[].
      String ietype = getTypeNameNS(cl.getComponentType());
      ElementWrapper arrayType = new ElementWrapper("xsd:attribute");

      arrayType.setAttribute("ref", "SOAP-ENC:arrayType");
      arrayType.setAttribute("wsdl:arrayType", ietype + "[]");
      restraint.appendChild(arrayType);

      ElementWrapper nseq = new ElementWrapper("xsd:sequence");
      ElementWrapper elementArray = new ElementWrapper("xsd:element");

      elementArray.setAttribute("minOccurs", "0");
      elementArray.setAttribute("maxOccurs", "unbounded");
      elementArray.setAttribute("name", "arrayElement");
      elementArray.setAttribute("type", ietype);

      // nillable is written only when the serializer says the item type can be null.
      if (Serializer.isNullable(cl.getComponentType()))
      {
         elementArray.setAttribute("nillable", "true");
      }

      nseq.appendChild(elementArray);
      restraint.appendChild(nseq);
      complex.appendChild(restraint);

      nct.appendChild(complex);
      schema.appendChild(nct);
   }

   private void appendTypesEmpty(ElementWrapper defs)
   {
   	  ElementWrapper types = new ElementWrapper("types");
 
   	  defs.appendChild(types);
   }

  /*----------------------------------------------------------- public
   * Creates an empty struct definition
   * &lt;xsd:complexType name="Employee"&gt;
   * &lt;xsd:all /&gt;
   * &lt;/xsd:complexType&gt;
   *
   * @param schema An ElementWrapper to build on.
   * @param name Name of the structure
   * @param cl the associated Class
   */
   private void appendTypesStructDefinition(ElementWrapper schema, String name, Class cl)
      throws TypeUnsupportedException
   {

   	  // create a new complex type using the name
      ElementWrapper nct = new ElementWrapper("xsd:complexType");
      // Only the name is written; the struct body is always an empty xsd:all, so no fields are
      // listed.
      nct.setAttribute("name",name);
 
   	  // an empty xsd:all as the struct body
   	  ElementWrapper nseq = new ElementWrapper("xsd:all");

   	  nct.appendChild(nseq);
   	  schema.appendChild(nct);
   }

/**
 * Returns the Element instance representation
 */
   public ElementWrapper getElementWrapper()
   {
      try
      {
         // Same tree getRepresentation serializes, without the XML declaration.
         return makeDefinitions(mEndpoint, mServiceName, mMethods);
      }
      catch (TypeUnsupportedException e)
      {
         return null;
      }
   }

   private String getTypeNameNS(Class c) throws TypeUnsupportedException
   {
      // Types the serializer treats as primitive get an xsd-prefixed name from it; all others use
      // the type table's name under s0, which appendTypes defines in the schema.
      if (Serializer.isPrimitive(c))
      {
         return Serializer.getTypeWithPrefix("xsd", c);
      }
      else
      {
         return "s0:" + mTypeTable.getName(c);
      }
   }

      /*------------------------------------------------------ private
       * Creates &lt;definitions name="CreateEmployeeService"
       * xmlns:s0="http://tempuri.org/" targetNamespace="http://tempuri.org/"&gt;
       * &lt;types&gt;...&lt;/types&gt;
       * &lt;message&gt;...&lt;/message&gt;
       * &lt;portType&gt;...&lt;/portType&gt;
       * &lt;binding&gt;...&lt;/binding&gt;
       * &lt;service&gt;...&lt;/service&gt;
       * &lt;/definitions&gt;
       *
       * @param endpoint the endpoint of the URL
       * @param serviceName the name of the service
       * @param methods a list of methods to publish
       */

   private ElementWrapper makeDefinitions(String endpoint, String serviceName, Vector methods)
      throws TypeUnsupportedException
   {
      ElementWrapper defs = new ElementWrapper("definitions");

      defs.setAttribute("name", serviceName);

      // These prefixes must be declared on the root, since every later element and reference uses
      // soap, xsd, SOAP-ENC, wsdl or s0 names.
      defs.setAttribute("xmlns:s0", TEMPURI);
      defs.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/wsdl/soap/");
      defs.setAttribute("xmlns:SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
      defs.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");

      defs.setAttribute("xmlns", "http://schemas.xmlsoap.org/wsdl/");

      defs.setAttribute("xmlns:wsdl", "http://schemas.xmlsoap.org/wsdl/");

      defs.setAttribute("targetNamespace", TEMPURI);

	//if no operations exist simply create an empty descriptor
    if(methods.size() > 0)
  	{
		// appendTypes must run before appendMessages because it registers the signature types
		// whose names the message parts use.
		appendTypes(defs, methods);
		appendMessages(defs, methods);
  		appendPortType(defs, serviceName, methods);
  		appendBinding(defs, serviceName, methods);
  		appendService(defs, serviceName, endpoint);
   	}
  	else
  	{
  		// With no methods, the result is an empty types element and a service with only a name,
  		// with no messages, portType or binding.
  		appendTypesEmpty(defs);
  		appendServiceEmpty(defs, serviceName);  		
  	}
  	
      return defs;
   }

   private ElementWrapper makePart(String name, Class clz) throws TypeUnsupportedException
   {
      ElementWrapper part = new ElementWrapper("part");

      part.setAttribute("name", name);
      // Throws TypeUnsupportedException if the type can't be named, which ends the whole
      // definitions build.
      part.setAttribute("type", getTypeNameNS(clz));
      return part;
   }

/*--------------------------------------------------------------- private
 * Sets the endpoint from the message endpoint's URL
 */
   private void setEndpoint(MessageEndpoint ep)
   {
      // Taken from getURL rather than getFile, so the location holds the full URL while the
      // service name holds only the last path segment.
      mEndpoint = ep.getURL().toString();
   } 

/*--------------------------------------------------------------- private
 * Sets the endpoint from a URL
 */
   private void setEndpoint(URL path)
   {
      mEndpoint = path.toString();
   }
}
