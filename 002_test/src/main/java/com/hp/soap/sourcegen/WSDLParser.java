/*
 * Reads a parsed WSDL document, held as a DOM root element, and produces what a CodeGenerator
 * needs: the HTTP endpoint, the target namespace, the list of operations and, on request, argument
 * and return types. getCodeGenerator runs validation first. It then finds the first port address
 * that starts with http:, and from that port reaches its binding and port type. Argument lookup
 * starts from a message name and takes one of two paths. Either each message part is read
 * directly, or a single "parameters" part is followed to a schema element whose sequence children
 * become arguments. Struct types are cached by name in mTypes, and any non-rpc style met during
 * lookups is recorded in mStyle.
 */
package com.hp.soap.sourcegen;

import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.type.ArrayType;
import com.hp.soap.type.PrimitiveType;
import com.hp.soap.type.StructType;
import com.hp.soap.type.TypeBase;
import com.hp.soap.xml.XMLUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * An instance passes itself to the CodeGenerator it builds, so later argument and type lookups
 * share this object's type cache and style state.
 */
class WSDLParser {
  /**
   * Root definitions element; every lookup below starts from it.
   */
  private Element mRoot;
  /**
   * Maps a complexType name to its StructType. An entry is stored before the struct's fields are
   * resolved.
   */
  private Hashtable mTypes;
  /**
   * Starts as "rpc" and is overwritten only by setStyleIfNotRPC, so the last non-rpc style
   * resolved wins.
   */
  private String mStyle = "rpc";

  WSDLParser(Element root) {
    mRoot = root;
    mTypes = new Hashtable();
  }

  /**
   * Requires a binding for the HTTP port, and requires its soap:binding transport to equal the
   * SOAP HTTP transport URI; the error message shows both the expected and the actual value.
   */
  private void checkBinding() throws JavaSourceGenerationException {
    Element binding = getBinding();
    if (binding == null) {
      throw new JavaSourceGenerationException("WSDL missing binding");
    }

    Element soapBinding = XMLUtil.getChildByTagNameNS(binding, "http://schemas.xmlsoap.org/wsdl/soap/", "binding");

    Attr transportAttr = XMLUtil.getNamedAttribute(soapBinding, "transport");
    String transport = transportAttr.getValue();
    if (!"http://schemas.xmlsoap.org/soap/http".equals(transport)) {
      String errorMessage =
        new StringBuffer()
          .append("expecting transport attribute value in soap:binding: [")
          .append("http://schemas.xmlsoap.org/soap/http")
          .append("], but got: [")
          .append(transport)
          .append("]")
          .toString();
      throw new JavaSourceGenerationException(errorMessage);
    }
  }

  /**
   * Returns false only when the message has exactly one part that has an "element" attribute but
   * no "type" attribute, which sends getArguments down the wrapped schema-element path. Zero
   * parts, several parts or a typed part return true, so the parts are read directly. Example: one
   * part with element="tns:echo" gives false.
   */
  private boolean checkMessageParametersInMessage(Element message, String methodName) {
    Vector parts = XMLUtilPortingLayer.getChildren(message, "part");
    int len = parts.size();
    if (len == 0) {
      return true;
    }
    if (len > 1) {
      return true;
    }
    Element part = (Element) parts.elementAt(0);
    // "type" is checked before "element", so a part carrying both is treated as a typed part.
    if (part.hasAttribute("type")) {
      return true;
    } else if (part.hasAttribute("element")) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Any top-level import child rejects the whole document, since references are only resolved
   * within this one root.
   */
  private void checkNoImport() throws JavaSourceGenerationException {
    if (XMLUtilPortingLayer.getChild(getRoot(), "import") != null) {
      throw new JavaSourceGenerationException("import tag found in WSDL not supported");
    }
  }

  /**
   * responseRef is an output message name. A null reference or an empty argument list yields a
   * void argument named "result"; a single argument is returned as is; two or more throw with
   * methodName in the message.
   */
  Argument extractReturnArgument(String responseRef, String methodName)
      throws TypeUnsupportedException, JavaSourceGenerationException {
    Argument returnArg = null;
    if (responseRef != null) {
      Argument[] returnArgs = getArguments(responseRef);
      if (returnArgs == null || returnArgs.length == 0) {
        returnArg = new Argument(new PrimitiveType(Void.TYPE), "result");
      } else if (returnArgs.length == 1) {
        returnArg = returnArgs[0];
      } else {
        throw new JavaSourceGenerationException(
          "Multiple return values not supported: "
            + methodName
        );
      }
    } else {
      returnArg = new Argument(new PrimitiveType(Void.TYPE), "result");
    }
    return returnArg;
  }


  /**
   * Builds one Argument per element, in the same order. Document style gives each argument the
   * "m:" prefix, while rpc or a null style gives none. typeName keeps the raw type attribute with
   * its prefix, and is empty for entries without one.
   */
  Argument[] generateArguments(final Vector partElements, String style) throws
      TypeUnsupportedException, JavaSourceGenerationException {
    int len = partElements.size();
    Argument[] arguments = new Argument[len];
    for (int i = 0; i < len; i++) {
      Element partElement = (Element) partElements.elementAt(i);
      String partName = partElement.getAttribute("name");
      String prefix = ("document".equals(style) ? "m:" : "");
      String typeName = partElement.getAttribute("type");
      // handle primitive types, composite types, and array types
      TypeBase type = getType(partElement, partName);

      arguments[i] = new Argument(type, prefix, partName, typeName);
    }
    return arguments;
  }

  /**
   * The name is matched against message names, not binding operations. getStyle runs first, which
   * also updates mStyle. On the wrapped path the single part's element reference leads to a
   * top-level schema element, and the elements of its inline complexType become the arguments. The
   * method returns null when the message has no parts, or when that complexType is empty.
   */
  Argument[] getArguments(String methodName) throws TypeUnsupportedException,
      JavaSourceGenerationException {

    Element root = getRoot();
    String style = getStyle(methodName);
    Element message = getMessageElement(root, methodName);

    if (checkMessageParametersInMessage(message, methodName)) {
      return getArgumentsParametersInMessage(methodName, style);
    }

    Element part = getMessagePart(message, methodName);
    if (part == null) {
      return null;
    }

    // The prefix is stripped, so "tns:echo" is looked up as "echo" in the first schema under
    // types.
    String elementRef = XMLUtilPortingLayer.stripPrefix(part.getAttribute("element"));
    Element schema = iterateToSchema(root);
    Element xsdElement = iterateToElement(schema, elementRef);

    // get inlined complexType
    Element sequence = iterateToSequence(xsdElement);

    if (sequence == null) {
      return null;
    }

    // get elements; xsd:element => soapParam
    Vector argumentElements = XMLUtilPortingLayer.getChildren(sequence, "element");
    return generateArguments(argumentElements, style);
  }

  /**
   * Every part becomes an argument. No parts gives null rather than an empty array; getReturn and
   * extractReturnArgument treat both as void.
   */
  Argument[] getArgumentsParametersInMessage(String methodName, String style)
      throws TypeUnsupportedException, JavaSourceGenerationException {
    Element root = getRoot();
    Element message = getMessageElement(root, methodName);
    Vector parts = XMLUtilPortingLayer.getChildren(message, "part");
    if (parts.size() == 0) {
      return null;
    }
    return generateArguments(parts, style);
  }

  /**
   * Used by getType for an element with no type attribute. It expects an inline complexType whose
   * sequence or all holds an element describing the item type, and qualifies the name as
   * "argName.itemName" for the nested lookup.
   */
  private TypeBase getArrayType(Element argumentElement, String argumentName) throws
      TypeUnsupportedException, JavaSourceGenerationException {
    Element complexType = XMLUtilPortingLayer.getChild(argumentElement, "complexType");
    if (complexType == null) {
      throw new JavaSourceGenerationException("Unable to find complexType for array " + argumentName);
    }
    Element element = getSequenceOrAllChild(complexType);
    if (element == null) {
      // throwSchemaException always throws, so execution never reaches the next line with a null
      // element.
      throwSchemaException(argumentName);
    }
    String name = element.getAttribute("name");
    TypeBase elementType = getType(element, argumentName + "." + name);
    return new ArrayType(elementType);
  }

  /**
   * Handles a SOAP-encoded array declared by an arrayType attribute. For example, "xsd:string[]"
   * becomes "string[]" after the prefix is stripped and "string" after the last two characters are
   * dropped, which gives an array of that primitive. The value is assumed to end in the two
   * characters []. A non-primitive item type is read as a struct from the complexType of that name
   * in the same schema.
   */
  private TypeBase getArrayTypeFromAttribute(Element schema, Element attributeElement) throws
      TypeUnsupportedException, JavaSourceGenerationException {
    // get arrayType="..."
    String typeName = XMLUtil.getNamedAttribute(attributeElement, "arrayType").getNodeValue();
    typeName = XMLUtilPortingLayer.stripPrefix(typeName);

    // drop the [] at end
    typeName = typeName.substring(0, typeName.length() - 2);

    TypeBase primitiveType = getPrimitiveType(typeName);
    if (primitiveType != null) {
      return new ArrayType(primitiveType);
    }

    // find element type
    Element element = XMLUtilPortingLayer.getChild(schema, "complexType", "name", typeName);
    Element sequence = getSequenceOrAllOrAttributeElement(element);

    Vector elements = XMLUtilPortingLayer.getChildren(sequence, "element");
    return new ArrayType(getStructType(elements, typeName));
  }

  /**
   * Follows the first http address to its parent port, strips the prefix from the port's binding
   * attribute and matches a top-level binding by name. It can return null, which checkBinding
   * reports.
   */
  private Element getBinding() throws JavaSourceGenerationException {
    Element address = getSoapAddress();

    // the address element sits inside a port that names its binding
    Element port = (Element) address.getParentNode();

    String bindingName = XMLUtilPortingLayer.stripPrefix(port.getAttribute("binding"));
    Element binding = XMLUtilPortingLayer.getChild(getRoot(), "binding", "name", bindingName);
    return binding;
  }

  /**
   * validate must run before the other steps, because they dereference the binding and port type
   * without further checks. A targetNamespace that is not a valid URL surfaces here as
   * MalformedURLException.
   */
  public CodeGenerator getCodeGenerator() throws MalformedURLException,
      TypeUnsupportedException, JavaSourceGenerationException, WSDLParseException {
    validate();
    String webServiceURL = getEndpoint();
    URL namespace = getTargetNamespace();
    Vector methodList = getMethods();
    return new CodeGenerator(webServiceURL, namespace, this, methodList);
  }

  /**
   * Resolves a named complexType. It finds the schema that declares the type, then inspects the
   * container that holds the type's content.
   */
  private TypeBase getCompositeType(Element structElement, String argName) throws
      TypeUnsupportedException, JavaSourceGenerationException {
    // get type="..."
    String typeName = XMLUtilPortingLayer.stripPrefix(structElement.getAttribute("type"));
    Element schema = getSchema(typeName);
    Element container = getCompositeTypeContainer(schema, typeName);
    // An attribute container means a SOAP-encoded array, described by its arrayType value.
    if (container.getLocalName().equals("attribute")) {
      // array type described by an arrayType attribute
      return getArrayTypeFromAttribute(schema, container);
    }
    // xsd:sequence case
    Vector elements = XMLUtilPortingLayer.getChildren(container, "element");
    // A sequence holding exactly one element with maxOccurs="unbounded" is read as an array of
    // that element's own type. Example: ArrayOfInt with item type="xsd:int" gives ArrayType(int).
    // Every other case becomes a struct named after the complexType.
    if (elements.size() == 1) {
      Element element = (Element) elements.elementAt(0);
      if (element.hasAttribute("maxOccurs") &&
        element.getAttribute("maxOccurs").equals("unbounded")) {
        return new ArrayType(getType(element, argName));
      }
    }
    return getStructType(elements, typeName);
  }

  /**
   * Fails with a distinct message for each stage: no schema, no complexType with that name, or no
   * single sequence, all or array attribute.
   */
  private Element getCompositeTypeContainer(Element schema, String typeName)
      throws TypeUnsupportedException, JavaSourceGenerationException {
    if (schema == null) {
      throw new JavaSourceGenerationException("schema element not found");
    }

    Element complexType = XMLUtilPortingLayer.getChild(schema, "complexType", "name", typeName);
    if (complexType == null) {
      throw new JavaSourceGenerationException(
        "complexType name='" + typeName + "' not found");
    }
    Element container = getSequenceOrAllOrAttributeElement(complexType);
    if (container == null) {
      throw new JavaSourceGenerationException("sequence or attribute not found under"
        + " <complexType name=\""
        + typeName
        + "\">"
      );
    }
    return container;
  }

  String getEndpoint() throws JavaSourceGenerationException {
    Element soapAddress = getSoapAddress();

    // This is the location of the first port address starting with http:, returned as the service
    // URL text.
    return soapAddress.getAttribute("location");
  }

  /**
   * Looks up a top-level message by its name attribute and throws if none matches.
   */
  private Element getMessageElement(Element root, String methodName)
      throws JavaSourceGenerationException {
    Element message = XMLUtilPortingLayer.getChild(getRoot(), "message", "name", methodName);
    if (message == null) {
      throw new JavaSourceGenerationException(
        "Cannot find referenced message " + methodName);
    }
    return message;
  }

  /**
   * Enforces the wrapped-style rule. No parts gives null, more than one part throws, and the
   * single part must be named "parameters".
   */
  private Element getMessagePart(Element message, String methodName)
      throws JavaSourceGenerationException {
    Vector parts = XMLUtilPortingLayer.getChildren(message, "part");
    int len = parts.size();
    if (len == 0) {
      return null;
    }

    if (len > 1) {
      throw new JavaSourceGenerationException(
        "Multi-part messages are not supported: " + methodName);
    }

    Element part = (Element) parts.elementAt(0);
    String partName = part.getAttribute("name");
    if (!partName.equals("parameters")) {
      throw new JavaSourceGenerationException(
        "Expected part to have name=\"parameters\": " + methodName);
    }
    return part;
  }

  /**
   * Builds one Operation per binding operation. The i-th binding operation is paired with the i-th
   * portType operation by position, not by name, so both lists must be in the same order. Input
   * and output message names have their prefixes stripped and stay null when the portType
   * operation lacks that child.
   */
  Vector getMethods() throws WSDLParseException, JavaSourceGenerationException {
    Element binding = getBinding();
    String portTypeName = XMLUtilPortingLayer.stripPrefix(binding.getAttribute("type"));
    Element portType = XMLUtilPortingLayer.getChild(getRoot(), "portType", "name", portTypeName);
    if (portType == null) {
      throw new JavaSourceGenerationException("WSDL missing portType: " + portTypeName);
    }
    Vector methods = new Vector();
    Vector operations = XMLUtilPortingLayer.getChildren(binding, "operation");
    Vector portOps = XMLUtilPortingLayer.getChildren(portType, "operation");
    int len = operations.size();
    for (int i = 0; i < len; i++) {
      // soap:operation: <soap:operation soapAction="http://ws.apache.org/xml-soap/test1/test1testString" style="rpc"/>
      Element bindingOperation = (Element) operations.elementAt(i);
      String methodName = XMLUtilPortingLayer.stripPrefix(bindingOperation.getAttribute("name"));

      // The soap:operation child supplies the soapAction carried into each Operation.
      Element soapOperation = XMLUtilPortingLayer.getChild(bindingOperation, "operation");
      String soapAction = soapOperation.getAttribute("soapAction");

      // portOperation: <input message="intf:SimplePOJOEchoStringRequest" name="echoStringRequest"/>
      Element portOp = (Element) portOps.get(i);

      String inputName = null;
      String outputName = null;

      Element input = XMLUtilPortingLayer.getChild(portOp, "input");
      if (input != null) {
        inputName = XMLUtilPortingLayer.stripPrefix(input.getAttribute("message"));
      }

      Element output = XMLUtilPortingLayer.getChild(portOp, "output");
      if (output != null) {
        outputName = XMLUtilPortingLayer.stripPrefix(output.getAttribute("message"));
      }

      Operation method = new Operation(methodName, soapAction, inputName, outputName);

      methods.addElement(method);
    }
    return methods;
  }

  /**
   * hexBinary is special-cased as byte[]. Other names go to SerializerPortingLayer, and a null
   * result tells getType to try a composite type instead.
   */
  private TypeBase getPrimitiveType(String typeName) throws TypeUnsupportedException {
    typeName = XMLUtilPortingLayer.stripPrefix(typeName);

    if (typeName.equals("hexBinary")) {
      return new PrimitiveType(byte[].class);
    }

    Class typeClass = SerializerPortingLayer.getPrimitiveClass(typeName);
    if (typeClass == null) {
      return null;
    }

    return new PrimitiveType(typeClass);
  }

  /**
   * Unlike extractReturnArgument, this takes the first argument without checking for more, and
   * names the void fallback "return".
   */
  Argument getReturn(String methodName) throws TypeUnsupportedException,
      JavaSourceGenerationException {
    Argument[] arguments = getArguments(methodName);
    if (arguments == null || arguments.length == 0) {
      return new Argument(new PrimitiveType(Void.TYPE), "return");
    } else {
      return arguments[0];
    }
  }

  Element getRoot() {
    return mRoot;
  }

  /**
   * Searches every schema under types and returns the first one that declares a complexType with
   * this name. iterateToSchema, by contrast, just takes the first schema.
   */
  Element getSchema(String typeName) throws JavaSourceGenerationException {
    Element root = getRoot();

    Element types = XMLUtilPortingLayer.getChild(root, "types");
    if (types == null) {
      throw new JavaSourceGenerationException("types element not found");
    }

    Vector schemas = XMLUtil.getChildren(types, "schema");
    if (schemas.size() == 0) {
      throw new JavaSourceGenerationException("schema element not found");
    }

    for (int i = 0; i < schemas.size(); i++) {
      Element schema = (Element) schemas.elementAt(i);
      Vector complexTypes = XMLUtil.getChildren(schema, "complexType");
      for (int j = 0; j < complexTypes.size(); j++) {
        Element complexType = (Element) complexTypes.elementAt(j);
        if (complexType.hasAttribute("name") && complexType.getAttribute("name").equals(typeName))
          return schema;
      }
    }

    throw new JavaSourceGenerationException("complexType name='" + typeName + "' not found");
  }


  /**
   * Returns the first element child of the sequence or all, or null when there is no single
   * container.
   */
  static Element getSequenceOrAllChild(Element element) {
    Element sequence = getSequenceOrAllOrAttributeElement(element);
    if (sequence == null) {
      return null;
    }
    return XMLUtilPortingLayer.getChild(sequence, "element");
  }

  /**
   * For complexContent with a restriction, the search moves under the restriction. A restriction
   * that has an attribute but no sequence returns that attribute as an array marker. Otherwise
   * exactly one sequence or all child is required; having none, or having both kinds, gives null.
   */
  static Element getSequenceOrAllOrAttributeElement(Element element) {
    Vector elementList = new Vector();

    Element complexContent = XMLUtilPortingLayer.getChild(element, "complexContent");
    if (complexContent != null) {
      Element restriction = XMLUtilPortingLayer.getChild(complexContent, "restriction");
      if (restriction != null) {
        // Reassigned so the sequence and all search below runs inside the restriction, not on the
        // complexType itself.
        element = restriction;
        Element sequence = XMLUtilPortingLayer.getChild(restriction, "sequence");
        Element attribute = XMLUtilPortingLayer.getChild(restriction, "attribute");

        // a restriction with an attribute but no sequence describes an array type
        if (attribute != null && sequence == null) {
          return attribute;
        }
      }
    }

    elementList.addAll(XMLUtilPortingLayer.getChildren(element, "sequence"));
    elementList.addAll(XMLUtilPortingLayer.getChildren(element, "all"));
    if (elementList.size() != 1) {
      return null;
    }
    return (Element) elementList.elementAt(0);
  }

  /**
   Get the first address element that provides an HTTP service
   (start with http:); throws if there is none.
   */

  Element getSoapAddress() throws JavaSourceGenerationException {
    Element service = XMLUtilPortingLayer.getChild(getRoot(), "service");
    if (service == null) {
      throw new JavaSourceGenerationException("no service defined in WSDL");
    }
    Vector ports = XMLUtilPortingLayer.getChildren(service, "port");
    int len = ports.size();
    for (int i = 0; i < len; i++) {
      Element port = (Element) ports.elementAt(i);
      Element address = XMLUtilPortingLayer.getChild(port, "address");
      String location = address.getAttribute("location");
      // The test is on the exact prefix "http:", so a port whose location starts with https: is
      // skipped.
      if (location.startsWith("http:")) {
        return address;
      }
    }

    throw new JavaSourceGenerationException("no http address defined in WSDL");
  }

  /**
   * Returns the cached struct if the name was seen before. The new struct is cached before its
   * fields are resolved, so a type that refers to itself gets this same in-progress instance
   * instead of recursing without end.
   */
  private TypeBase getStructType(Vector elements, String typeName) throws TypeUnsupportedException,
      JavaSourceGenerationException {
    if (mTypes.containsKey(typeName)) {
      return (TypeBase) mTypes.get(typeName);
    }
    StructType structType = new StructType(typeName);
    mTypes.put(typeName, structType);
    for (int i = 0; i < elements.size(); i++) {
      Element element = (Element) elements.elementAt(i);
      String name = element.getAttribute("name");
      TypeBase type = getType(element, name);
      structType.addField(name, type);
    }
    return structType;
  }

  /**
   * The soap:binding style is the default. A binding operation with a matching name overrides it
   * only when its soap:operation has a style attribute. The result can be null when neither sets a
   * style, and every call also feeds the chosen style to setStyleIfNotRPC.
   */
  private String getStyle(String methodName) throws JavaSourceGenerationException {
    Element binding = getBinding();

    Element soapBinding =
      XMLUtil.getChildByTagNameNS(binding, "http://schemas.xmlsoap.org/wsdl/soap/", "binding");
    String bindingStyle = null;
    if (soapBinding != null) {
      bindingStyle = soapBinding.getAttribute("style");
    }

    Element operation = XMLUtil.getChild(binding, "operation", "name", methodName);

    if (operation == null) {
      // no operation override
      setStyleIfNotRPC(bindingStyle);
      return bindingStyle;
    }

    Element soapOperation =
      XMLUtil.getChildByTagNameNS(operation, "http://schemas.xmlsoap.org/wsdl/soap/", "operation");
    String operationStyle = null;
    if (soapOperation != null && soapOperation.hasAttribute("style")) {
      operationStyle = soapOperation.getAttribute("style");
    }

    if (operationStyle != null) {
      setStyleIfNotRPC(operationStyle);
      return operationStyle;
    }

    setStyleIfNotRPC(bindingStyle);
    return bindingStyle;
  }


  /**
   * The targetNamespace must parse as a java.net.URL; a value with a scheme that URL does not
   * handle, such as urn:, throws MalformedURLException.
   */
  URL getTargetNamespace() throws MalformedURLException {
    return new URL(getRoot().getAttribute("targetNamespace"));
  }

  /**
   * An element with a type attribute is tried as a primitive first and then as a named complex
   * type. Without that attribute it is read as an inline anonymous array. Example: type="xsd:int"
   * gives int, while type="tns:Person" goes through getCompositeType.
   */
  private TypeBase getType(Element partElement, String partName) throws TypeUnsupportedException,
      JavaSourceGenerationException {
    if (partElement.hasAttribute("type")) {
      String typeName = partElement.getAttribute("type");

      // handle primitive types

      TypeBase type = getPrimitiveType(typeName);
      if (type != null) {
        return type;
      }

      // handle composite types
      // handle array types; e.g. <SOAP-ENC:Array SOAP-ENC:arrayType="xsd:anyType[4]">
      return getCompositeType(partElement, partName);
    }
    return getArrayType(partElement, partName);
  }

  /**
   * This is "rpc" until some lookup resolves a non-rpc style, so it is meaningful only after
   * argument lookups have run.
   */
  public String getWSDLStyle() {
    return mStyle;
  }

  /**
   * Finds a top-level schema element by name and throws if it is absent.
   */
  static Element iterateToElement(Element schema, String elementName)
      throws JavaSourceGenerationException {
    Element element = XMLUtilPortingLayer.getChild(schema, "element", "name", elementName);
    if (element == null) {
      throw new JavaSourceGenerationException(
        "<element name=\"" + elementName + "\"> not found");
    }
    return element;
  }

  /**
   * Takes the first schema under types, so wrapped elements declared in a later schema are not
   * found.
   */
  static Element iterateToSchema(Element root) throws JavaSourceGenerationException {
    Element types = XMLUtilPortingLayer.getChild(root, "types");
    if (types == null) {
      throw new JavaSourceGenerationException("types element not found");
    }

    Element schema = XMLUtilPortingLayer.getChild(types, "schema");
    if (schema == null) {
      throw new JavaSourceGenerationException("schema element not found");
    }
    return schema;
  }

  /**
   * A complexType with no child nodes at all returns null, which means no arguments. Any child
   * node, including text, makes a missing sequence an error.
   */
  static Element iterateToSequence(Element xsdElement) throws JavaSourceGenerationException {
    Element complexType = XMLUtilPortingLayer.getChild(xsdElement, "complexType");
    String elementName = xsdElement.getAttribute("name");
    if (complexType == null) {
      throw new JavaSourceGenerationException("complexType element not found "
        + "under <element name=\""
        + elementName
        + "\">"
      );
    }

    Element sequence = getSequenceOrAllOrAttributeElement(complexType);
    if (sequence == null && complexType.getChildNodes().getLength() != 0) {
      throw new JavaSourceGenerationException("sequence element not found "
        + "under complexType for <element name=\"" + elementName + "\">"
      );
    }
    return sequence;
  }

  /**
   * rpc and null are ignored, so once a document style is recorded, mStyle never returns to "rpc".
   */
  private void setStyleIfNotRPC(String style) {
    // Styles can be rpc, document, or null.
    if (style != null && !"rpc".equals(style)) {
      mStyle = style;
    }
  }

  /**
   * Always throws; the void signature lets callers write it as a plain statement.
   */
  private void throwSchemaException(String typeName) throws JavaSourceGenerationException {
    throw new JavaSourceGenerationException("cannot find reference to type: " + typeName);
  }




  /**
   * The import check runs before the binding check, so an imported binding is reported as an
   * unsupported import rather than a missing binding.
   */
  private void validate() throws JavaSourceGenerationException {
    checkNoImport();
    checkBinding();
  }
}
