/*
 * Maps Java classes and xsi:type names to SoapType helpers held in two static tables, and uses
 * those helpers to turn DOM elements into Java values and back. Without a typesMap, deserialize
 * and serialize pick a helper through getSerializerHelper: byte[] goes to the base64 helper, other
 * arrays to the array helper, registered classes to their own helper, and anything else to a new
 * StructType. With a typesMap, they instead build a handler class named in the map by reflection,
 * attach optional converters and namespaces read from keys in the same map, and then run it. The
 * remaining methods read xsi:type and xsi:null/xsi:nil across three schema-instance namespace
 * versions, check type prefixes against their namespaces, and test whether method signatures can
 * be serialized. Both tables are filled in static initializers, and the methods here only read
 * them.
 */
package com.hp.soap.serialization;

import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.util.SoapConstants;
import com.hp.soap.xml.HrefTable;
import com.hp.soap.xml.XMLUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.cocoon.processing.soap.conversion.TypeConverter;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 ** The Serializer class provides methods which select and apply the necessary SoapType
 ** instances to serialize Java types into their XML representations and back.
**/
public class Serializer implements SoapConstants {
	/**
	 * Keys are of mixed kinds: String type names (the local part of an xsi:type), wrapper classes,
	 * primitive classes, java.lang.reflect.Array.class, and a few array classes. String lookups
	 * and Class lookups therefore share one table without clashing.
	 */
	private static Hashtable mSerializers = new Hashtable(); //Object, SoapType

	/**
	 * These names are the local parts of xsi:type values, e.g. "int" from "xsd:int". The same
	 * names key both mString2Class and mSerializers, so one name resolves to a class and a helper
	 * consistently.
	 */
	private final static String INT = "int";
	private final static String STRING = "string";
	private final static String SHORT = "short";
	private final static String LONG = "long";
	private final static String FLOAT = "float";
	private final static String DOUBLE = "double";
	private final static String BYTE = "byte";
	private final static String BOOLEAN = "boolean";
	private final static String TIMEINSTANT = "timeInstant";
	private final static String DATETIME = "dateTime";
	/**
	 * Public because it is the local name that validateNamespace accepts unchecked when it comes
	 * with the SOAP encoding namespace.
	 */
	public final static String ARRAY = "Array";
	private final static String DECIMAL = "decimal";
	private final static String BASE64 = "base64";
	private final static String BASE64BINARY = "base64Binary";

	/**
	 * This shared instance is registered under Array.class and handed to Base64Helper. The "Array"
	 * String key gets a separate ArrayType instance.
	 */
	private static final SoapType arrayHelper = new ArrayType();

	private static final SoapType byteHelper =
		new byteType("xsd:byte", byte.class,
			Byte.class);
	private static final SoapType shortHelper =
		new shortType("xsd:short", short.class,
			Short.class);
	private static final SoapType intHelper =
		new intType("xsd:int", int.class,
			Integer.class);
	private static final SoapType longHelper =
		new longType("xsd:long", long.class,
			Long.class);
	private static final SoapType floatHelper =
		new floatType("xsd:float", float.class,
			Float.class);
	private static final SoapType doubleHelper =
		new doubleType("xsd:double", double.class,
			Double.class);
	private static final SoapType booleanHelper =
		new booleanType("xsd:boolean", boolean.class,
			Boolean.class);
	private static final SoapType StringHelper =
		new StringType("xsd:string",
			String.class,
			String.class);

	/**
	 * Registered under "timeInstant", "dateTime" and Date.class. Because its xsi type is
	 * xsd:dateTime, getXSIType(Date.class) yields "xsd:dateTime" whichever of the two names was
	 * read.
	 */
	private static final SoapType DateHelper =
		new timeInstantType("xsd:dateTime",
			Date.class,
			Date.class);
	private static final SoapType DecimalHelper =
		new decimalType("xsd:decimal",
			BigDecimal.class,
			BigDecimal.class);
	/**
	 * Registered under "base64", "base64Binary" and byte[].class, so a byte array is handled as
	 * one value rather than as an array of bytes.
	 */
	private static final SoapType Base64Helper =
		new ByteArrayType("xsd:base64Binary",
			byte[].class,
			byte[].class,
			arrayHelper);

	/**
	 * Read only by getClassType. Primitive names map to wrapper classes, so getClassType("int")
	 * returns Integer.class, not int.class.
	 */
	private static Hashtable mString2Class = new Hashtable();

	static {
		mString2Class.put(BYTE, Byte.class);
		mString2Class.put(SHORT, Short.class);
		mString2Class.put(INT, Integer.class);
		mString2Class.put(LONG, Long.class);
		mString2Class.put(FLOAT, Float.class);
		mString2Class.put(DOUBLE, Double.class);
		mString2Class.put(BOOLEAN, Boolean.class);
		mString2Class.put(STRING, String.class);
		mString2Class.put(TIMEINSTANT, Date.class);
		mString2Class.put(DATETIME, Date.class);
		mString2Class.put(ARRAY, Array.class);
		mString2Class.put(DECIMAL, BigDecimal.class);
		mString2Class.put(BASE64, byte[].class);
		mString2Class.put(BASE64BINARY, byte[].class);
	}

	static {
		mSerializers.put(BYTE, byteHelper);
		mSerializers.put(SHORT, shortHelper);
		mSerializers.put(INT, intHelper);
		mSerializers.put(LONG, longHelper);
		mSerializers.put(FLOAT, floatHelper);
		mSerializers.put(DOUBLE, doubleHelper);
		mSerializers.put(BOOLEAN, booleanHelper);
		mSerializers.put(STRING, StringHelper);
		mSerializers.put(TIMEINSTANT, DateHelper);
		mSerializers.put(DATETIME, DateHelper);
		mSerializers.put(ARRAY, new ArrayType());
		mSerializers.put(DECIMAL, DecimalHelper);
		mSerializers.put(BASE64, Base64Helper);
		mSerializers.put(BASE64BINARY, Base64Helper);

		// Class keys let the serialize path find a helper from a Java type, while the String keys
		// above serve lookups from an xsi:type name.
		mSerializers.put(Byte.class, byteHelper);
		mSerializers.put(Short.class, shortHelper);
		mSerializers.put(Integer.class, intHelper);
		mSerializers.put(Long.class, longHelper);
		mSerializers.put(Float.class, floatHelper);
		mSerializers.put(Double.class, doubleHelper);
		mSerializers.put(Boolean.class, booleanHelper);
		mSerializers.put(String.class, StringHelper);
		mSerializers.put(Date.class, DateHelper);
		mSerializers.put(BigDecimal.class, DecimalHelper);
		mSerializers.put(byte[].class, Base64Helper);

		// Primitive classes share the wrapper's helper, so an int parameter and an Integer
		// parameter are serialized the same way.
		mSerializers.put(int.class, intHelper);
		mSerializers.put(short.class, shortHelper);
		mSerializers.put(byte.class, byteHelper);
		mSerializers.put(long.class, longHelper);
		mSerializers.put(float.class, floatHelper);
		mSerializers.put(double.class, doubleHelper);
		mSerializers.put(boolean.class, booleanHelper);

		// getSerializerHelper(Class) looks up this key for every array class except byte[].
		mSerializers.put(Array.class, arrayHelper);

		// DotNet array types for the basic element types.
		mSerializers.put(new boolean[0].getClass(), new DotNetArrayType(
			Boolean.class));
		mSerializers.put(new short[0].getClass(), new DotNetArrayType(
			Short.class));
		mSerializers.put(new int[0].getClass(), new DotNetArrayType(
			Integer.class));
		mSerializers.put(new long[0].getClass(), new DotNetArrayType(
			Long.class));
		mSerializers.put(new float[0].getClass(), new DotNetArrayType(
			Float.class));
		mSerializers.put(new double[0].getClass(), new DotNetArrayType(
			Double.class));
		mSerializers.put(new String[0].getClass(), new DotNetArrayType(
			String.class));
		mSerializers.put(new Date[0].getClass(), new DotNetArrayType(
			Date.class));
	}


	/**
	 * Same as the four-argument form with no typesMap, so the built-in helper for the type is
	 * used.
	 */
	public static Object deserialize(HrefTable hrefs, Class type, Element argument) throws SerializationException {
		return deserialize(hrefs, type, argument, null);
	}
	/**
	 * Returns null for an element marked xsi:null or xsi:nil before any type lookup, so a nil
	 * element never reaches a handler. Without a typesMap, the helper is chosen from the Java type
	 * alone, and the element's xsi:type plays no part in the choice.
	 */
	public static Object deserialize(HrefTable hrefs, Class type, Element argument, HashMap typesMap) throws SerializationException {
		if (isObjectNull(argument))
			return null;

		Object result=null;
		if(typesMap==null){
			SoapType helper = getSerializerHelper(type);
			return helper.deserialize(hrefs, type, argument);
		}else {
			//try calling the right type handler
			org.apache.cocoon.processing.soap.types.SoapType newParam=null;

			NamedNodeMap nodeMap = argument.getAttributes();
			// The attribute is looked up by the literal qualified name "xsi:type". Only a prefix
			// spelled "xsi" matches here, unlike extractXsiAttribute, which matches by namespace
			// URI.
			Node attr = nodeMap.getNamedItem("xsi:type");
			String className=null;
			String converterKey="conversion.response.";
			String elementConverterKey=null;
			String nsKey="namespace.";
			String elementNsKey=null;

			if(attr!=null) { // object has any xsi:type
				String typeattr=attr.getNodeValue().trim();
				// Drops the prefix: "ns1:Customer" becomes "Customer". With no colon, indexOf
				// gives -1, the start is 0, and the whole value is kept.
				typeattr=typeattr.substring(typeattr.indexOf(":")+1);
				className=(String)typesMap.get(typeattr);
				// For "Customer" this gives the keys "conversion.response.Customer" and
				// "namespace.Customer".
				converterKey+=typeattr;
				nsKey+=typeattr;
			}else{
				className=(String)typesMap.get(type.getName());
				converterKey+=type.getName();
				nsKey+=type.getName();
			}
			// Arrays fall back to the handler under "Array", everything else to the handler under
			// "struct". If that entry is missing, className stays null, Class.forName throws
			// below, and a SerializationException is thrown.
			if(className==null){
				if(type.isArray()){
					className=(String)typesMap.get("Array");
					// Only the converter key switches to the Array entry. nsKey keeps the type
					// name it was given above.
					converterKey="conversion.response.Array";
				}else{
					// The struct fallback leaves converterKey on the type name. The serialize path
					// instead switches to "conversion.request.struct".
					className=(String)typesMap.get("struct");
				}
			}
			// The element keys are set for every array type, even when a handler was found by
			// name. In serialize they are set only on the "Array" fallback.
			if(type.isArray()){
				elementConverterKey="conversion.response.ArrayElement";
				elementNsKey="namespace.ArrayElement";
			}
			// init instance with proper constructor
			try{
				Class componentClass=Class.forName(className);
				// getConstructor needs a public constructor with exactly these parameter types. If
				// there is none, NoSuchMethodException is thrown and wrapped in the catch below.
				Class[] paramTypes={
					HashMap.class,
					Node.class,
					org.apache.cocoon.processing.soap.HrefTable.class};
				Constructor itemCtor=componentClass.getConstructor(paramTypes);
				Object [] inParams={typesMap, argument, hrefs};

				newParam = (org.apache.cocoon.processing.soap.types.SoapType)itemCtor.newInstance(inParams);
				// if a converter exists, set it up
				String converter=(String)typesMap.get(converterKey);
				if (converter!=null){
					try{
						Class converterClass=Class.forName(converter);
						TypeConverter conv=(TypeConverter)converterClass.newInstance();
						// get converter properties
						String keyPrefix=converterKey+".property";
						// Property keys are the prefix plus a dot plus a name:
						// "conversion.response.Customer.property.format" yields "format". The +1
						// in substring skips that one character after the prefix. A key equal to
						// the prefix alone makes substring throw, which the inner catch absorbs.
						Iterator keys=typesMap.keySet().iterator();
						HashMap converterProps=new HashMap();
						while(keys.hasNext()) {
							// iterate properties
							String curKey=(String)keys.next();
							if (curKey.startsWith(keyPrefix)){
								String propName=curKey.substring(keyPrefix.length()+1);
								converterProps.put(propName,typesMap.get(curKey));
							}
						}
						// initialize is called only when at least one property key matched.
						// Otherwise the converter is attached without being initialized.
						if (converterProps.size()>0)
							conv.initialize("",converterProps);
						newParam.setConverter(conv);
					}catch (Exception e){
						e.printStackTrace(System.out);
					}
				}
				// The element converter and element namespace apply only to array types. The
				// handler must then be an ArrayType, or the cast throws and so does the call.
				if (elementConverterKey!=null){
					converter=(String)typesMap.get(elementConverterKey);
					if (converter!=null){
						try{
							Class converterClass=Class.forName(converter);
							TypeConverter conv=(TypeConverter)converterClass.newInstance();
							// get converter properties
							String keyPrefix=elementConverterKey+".property";

							Iterator keys=typesMap.keySet().iterator();
							HashMap elementConverterProps=new HashMap();
							while(keys.hasNext()) {
								// iterate properties
								String curKey=(String)keys.next();
								if (curKey.startsWith(keyPrefix)){
									String propName=curKey.substring(keyPrefix.length()+1);
									elementConverterProps.put(propName,typesMap.get(curKey));
								}
							}
							if (elementConverterProps.size()>0)
								conv.initialize("",elementConverterProps);
							((org.apache.cocoon.processing.soap.types.ArrayType)newParam).setElementConverter(conv);
						}catch (Exception e){
							e.printStackTrace(System.out);
						}
					}
				}
				// element namespace
				if (elementNsKey!=null){
					String nsElement=(String)typesMap.get(elementNsKey);
					if (nsElement!=null){
						((org.apache.cocoon.processing.soap.types.ArrayType)newParam).setElementNamespaceURI(nsElement);
					}
				}
				// if type has any predefined namespace
				String ns=(String)typesMap.get(nsKey);
				// The per-type namespace is applied last, after any converters, just before the
				// handler runs.
				if (ns!=null)
					newParam.setNamespaceURI(ns);
				// Takes no arguments because the handler received the element, type map and href
				// table through its constructor.
				result=newParam.deserialize();
			} catch (Exception e) {
				// Any failure in building or running the handler reaches the caller.
				throw e instanceof SerializationException ? (SerializationException)e : new SerializationException(e);
			}
		}
		return result;
	}

	/**
	 * Tries the 2001, 2000/10 and 1999 schema-instance namespaces in that order, and the first
	 * match wins. Returns null if the attribute is in none of them.
	 */
	public static Attr extractXsiAttribute(Node argNode, String xsiName) {
		Attr attr = XMLUtil.getNamedAttributeWithNamespace(argNode, xsiName, "http://www.w3.org/2001/XMLSchema-instance");
		if (attr == null)
			attr = XMLUtil.getNamedAttributeWithNamespace(argNode, xsiName, "http://www.w3.org/2000/10/XMLSchema-instance");
		if (attr == null)
			attr = XMLUtil.getNamedAttributeWithNamespace(argNode, xsiName, "http://www.w3.org/1999/XMLSchema-instance");
		return attr;
	}

	/**
	 * Throws for any name not in mString2Class rather than returning null.
	 */
	static Class getClassType(String type) throws TypeUnsupportedException {
		Class classType = (Class) mString2Class.get(type);
		if(null == classType)
			throw new TypeUnsupportedException(type + " is not supported type");
		return classType;
	}

	/**
	 * A null object reports String.class. An array class is returned as is, before any table
	 * lookup. An unregistered class is returned unchanged, and a registered one yields its
	 * helper's getType().
	 */
	public static Class getPrimitiveClass(Object o) throws TypeUnsupportedException {
		if (o == null)
			return String.class;
		Class clazz = o.getClass();
		if (clazz.isArray())
			return clazz;

		SoapType helper = (SoapType)mSerializers.get(clazz);
		if (helper == null)
			return clazz;
		return helper.getType();
	}

	/**
	 * Unlike the Object overload, an unknown name yields null rather than a class.
	 * validateNamespace relies on that null to tell registered names from others.
	 */
	public static Class getPrimitiveClass(String type) {
		SoapType helper = (SoapType)mSerializers.get(type);
		if (helper == null)
			return null;
		return helper.getType();
	}

	/**
	 * Object and Class are rejected outright. Any other unregistered, non-array class gets a fresh
	 * StructType, so this method does not return null.
	 */
	protected static SoapType getSerializerHelper(Class javaType) throws TypeUnsupportedException {
		if (Object.class == javaType || Class.class == javaType)
			throw new TypeUnsupportedException("Unsupported type: " + javaType.getName());

		SoapType helper = null;
		// special-case byte arrays
		if (javaType == byte[].class) {
			helper = (SoapType)mSerializers.get(byte[].class);
		} else if (javaType.isArray()) {
			helper = (SoapType)mSerializers.get(Array.class);
		} else {
			helper = (SoapType)mSerializers.get(javaType);
		}

		if (helper == null)
			helper = new StructType(javaType);
		return helper;
	}
	/**
	 * Needs an xsi:type whose prefix resolves to the XML Schema or SOAP encoding namespace.
	 * Its local part, e.g. "int" from "xsd:int", must be a registered String key.
	 */
	static SoapType getSerializerHelper(Element argument) throws TypeUnsupportedException {
		Attr xsiTypeAttr = extractXsiAttribute(argument, "type");

		if (xsiTypeAttr == null)
			throw new TypeUnsupportedException("unknown namespace for xsi type");

		String xsiType = xsiTypeAttr.getValue();
		String typePrefix = XMLUtil.extractPrefix(xsiType);
		String typeNamespace = XMLUtil.getNamespace(argument, typePrefix);

		if (!"http://www.w3.org/2001/XMLSchema".equals(typeNamespace) &&
			!"http://schemas.xmlsoap.org/soap/encoding/".equals(typeNamespace))
				throw new TypeUnsupportedException(xsiType);

		String typeSuffix = XMLUtil.extractSuffix(xsiType);
		// Only String keys can match here: "xsd:int" gives "int" and so intHelper.
		// "SOAP-ENC:Array" gives "Array", which is the separate ArrayType instance.
		SoapType helper = (SoapType)mSerializers.get(typeSuffix);
		if (helper == null)
			throw new TypeUnsupportedException(typeSuffix);
		return helper;
	}

	/**
	 * Returns the local type name once validateNamespace has accepted its prefix, and throws when
	 * the element has no xsi:type in any of the three namespaces.
	 */
	private static String getType(Element argument) throws TypeUnsupportedException {
		Attr type = getTypeAttribute(argument);

		if (type != null)
			return getTypeWithoutPrefix(argument, type.getValue());

		//TypeUnsupportedException implies lack of matching namespace in any type annotation attribute.	
		//If we found no xsi:type, then we have another problem entirely
		throw new TypeUnsupportedException("No type attribute for method argument " + argument.getLocalName());
	}

	private static Attr getTypeAttribute(Node node) {
		return extractXsiAttribute(node, "type");
	}

	/**
	 * An unprefixed value such as "int" is returned without any namespace check. A prefixed one is
	 * resolved against the element's prefixes and validated first.
	 */
	static String getTypeWithoutPrefix(Element argElement, String argType) throws TypeUnsupportedException {
		String prefix = XMLUtil.extractPrefix(argType);
		if (prefix == null)
			return argType;

		String namespace = XMLUtil.getNamespace(argElement, prefix);
		String type = XMLUtil.extractSuffix(argType);
		validateNamespace(prefix, namespace, type);
		return type;
	}

	//Returns a type name in the format {prefix}:{type}, e.g. "tns1:int" or "SOAP:string"
	public static String getTypeWithPrefix(String namespacePrefix, Class objectClass) throws TypeUnsupportedException {
		// With prefix "tns1" and Integer.class, intHelper's xsi type "xsd:int" gives the suffix
		// "int", and the result is "tns1:int".
		SoapType helper = getSerializerHelper(objectClass);
		if (helper == null)
			throw new TypeUnsupportedException("Unknown type: " + objectClass.getName());
		return namespacePrefix + ":" + XMLUtil.extractSuffix(helper.getXSIType());
	}

	//Returns the XML Schema type of a Java object of the given class, 
	//or throws if the given class is not supported.
	public static String getXSIType(Class objectClass) throws TypeUnsupportedException {
		SoapType helper = getSerializerHelper(objectClass);
		if (helper == null)
			throw new TypeUnsupportedException("Unknown type: " + objectClass.getName());
		return helper.getXSIType();
	}

	/**
	 * True when an xsi:type attribute exists in any of the three schema-instance namespaces,
	 * whatever its value.
	 */
	public static boolean hasTypeInfo(Node argument) {
		Attr type = getTypeAttribute(argument);
		return type != null;
	}

	/**
	 * void is never nullable. For other types the helper decides, and Object or Class throw
	 * through getSerializerHelper.
	 */
	public static boolean isNullable(Class type) throws TypeUnsupportedException {
		if (void.class == type)
			return false;
		SoapType helper = getSerializerHelper(type);
		return helper.isNullable();
	}

	/**
	 * xsi:null is checked before xsi:nil. The value is lowercased, so "TRUE" becomes "true" and
	 * returns true. Any value other than 1, 0, true or false, including an empty one, throws.
	 */
	static boolean isObjectNull(Node argNode) throws SerializationException {
		Attr nullAttribute = extractXsiAttribute(argNode, "null");
		if (nullAttribute == null)
			nullAttribute = extractXsiAttribute(argNode, "nil");

		if (nullAttribute == null)
			return false;

		String nullAttrValue = nullAttribute.getValue().toLowerCase();
		if (nullAttrValue.equals("1") || nullAttrValue.equals("true"))
			return true;
		if (nullAttrValue.equals("0") || nullAttrValue.equals("false"))
			return false;

		throw new SerializationException("value of attribute xsi:null must be 1 or 0");
	}

	/**
	 * byte[] counts as primitive because it travels as one base64 value. Other arrays do not, even
	 * those with a table entry. String, Date and BigDecimal count because they are registered.
	 */
	public static boolean isPrimitive(Class type) throws TypeUnsupportedException {
		if (type == byte[].class)
			return true;
		if (type.isArray())
			return false;
		if (mSerializers.get(type) == null)
			return false;
		return true;
	}

	/**
	 * void is accepted for return types, and arrays are judged by ArrayType. Otherwise false comes
	 * only from getSerializerHelper throwing, which it does for Object and Class.
	 */
	public static boolean isTypeSupported(Class param) {
		if (param == void.class)
			return true;
		if (param.isArray())
			return ArrayType.isTypeSupported(param);

		try {
			return null != getSerializerHelper(param);
		} catch (TypeUnsupportedException e) {
			return false;
		}
	}

	/**
	 * Defaults to writing the type attribute, with no namespace map and no typesMap.
	 */
	public static Element serialize(Class returnType, Object value, String argName) throws SerializationException {
		return serialize(returnType, value, argName, true, null, null);
	}

	public static Element serialize(Class returnType, Object value, String argName, boolean includeTypeAttribute) throws SerializationException {
		return serialize(returnType, value, argName, includeTypeAttribute, null, null);
	}

	public static Element serialize(Class returnType, Object value, String argName, boolean includeTypeAttribute,
									NamespaceMap namespaceMap) throws SerializationException {
		return serialize(returnType, value, argName, includeTypeAttribute, namespaceMap, null);
	}

	/**
	 * Mirrors deserialize. With a typesMap, the handler is built by reflection, and any failure is
	 * thrown as a SerializationException.
	 */
	public static Element serialize(Class returnType, Object value, String argName, boolean includeTypeAttribute,
									NamespaceMap namespaceMap, HashMap typesMap) throws SerializationException {
		if(typesMap==null){
			// The helper is chosen from the declared returnType, not from the runtime class of
			// value.
			SoapType sh = getSerializerHelper(returnType);
			return sh.serialize(value, argName, includeTypeAttribute, namespaceMap);
		}else {
			//try calling the right type handler
			Element argument =null;
			org.apache.cocoon.processing.soap.types.SoapType newParam=null;

			String className=null;
			String converterKey="conversion.request.";
			String elementConverterKey=null;
			String elementNsKey=null;

			// The lookup uses Class.getName, so an int[] is looked up as "[I". If that key is
			// missing, it falls back to the "Array" entry.
			className=(String)typesMap.get(returnType.getName());
			converterKey+=returnType.getName();

			if(className==null){
				if(returnType.isArray()){
					className=(String)typesMap.get("Array");
					converterKey="conversion.request.Array";
					// Element converter and element namespace keys are set only on this "Array"
					// fallback.
					elementConverterKey="conversion.request.ArrayElement";
					elementNsKey="namespace.ArrayElement";
				}else{
					className=(String)typesMap.get("struct");
					converterKey="conversion.request.struct";
				}
			}
			try{
				Class componentClass=Class.forName(className);
				// Handler classes for this path need a public constructor taking (HashMap, Class,
				// Object, String). It receives the map, declared type, value and element name.
				Class[] paramTypes={HashMap.class, Class.class, Object.class, String.class};
				Constructor itemCtor=componentClass.getConstructor(paramTypes);
				Object [] inParams={typesMap, returnType, value, argName};
				newParam = (org.apache.cocoon.processing.soap.types.SoapType)itemCtor.newInstance(inParams);
				// if a converter exists, set it up
				String converter=(String)typesMap.get(converterKey);
				if (converter!=null){
					try{
						Class converterClass=Class.forName(converter);
						TypeConverter conv=(TypeConverter)converterClass.newInstance();
						// get converter properties
						String keyPrefix=converterKey+".property";
						Iterator keys=typesMap.keySet().iterator();
						HashMap converterProps=new HashMap();
						while(keys.hasNext()) {
							// iterate properties
							String curKey=(String)keys.next();
							if (curKey.startsWith(keyPrefix)){
								String propName=curKey.substring(keyPrefix.length()+1);
								converterProps.put(propName,typesMap.get(curKey));
							}
						}
						if (converterProps.size()>0)
							conv.initialize("",converterProps);
						newParam.setConverter(conv);
					}catch (Exception e){
						e.printStackTrace(System.out);
					}
				}
				if (elementConverterKey!=null){
					converter=(String)typesMap.get(elementConverterKey);
					if (converter!=null){
						try{
							Class converterClass=Class.forName(converter);
							TypeConverter conv=(TypeConverter)converterClass.newInstance();
							// get converter properties
							String keyPrefix=elementConverterKey+".property";
							Iterator keys=typesMap.keySet().iterator();
							HashMap elementConverterProps=new HashMap();
							while(keys.hasNext()) {
								// iterate properties
								String curKey=(String)keys.next();
								if (curKey.startsWith(keyPrefix)){
									String propName=curKey.substring(keyPrefix.length()+1);
									elementConverterProps.put(propName,typesMap.get(curKey));
								}
							}
							if (elementConverterProps.size()>0)
								conv.initialize("",elementConverterProps);
							((org.apache.cocoon.processing.soap.types.ArrayType)newParam).setElementConverter(conv);
						}catch (Exception e){
							e.printStackTrace(System.out);
						}
					}
				}
				// element namespace
				if (elementNsKey!=null){
					String nsElement=(String)typesMap.get(elementNsKey);
					if (nsElement!=null){
						((org.apache.cocoon.processing.soap.types.ArrayType)newParam).setElementNamespaceURI(nsElement);
					}
				}
				// On this path the handler's namespace comes from namespaceMap by Java type. The
				// typesMap namespace keys are read here only for array elements.
				if (namespaceMap.getNamespace(returnType)!=null)
					newParam.setNamespaceURI(namespaceMap.getNamespace(returnType));
				// The handler already holds the value and name from its constructor, so only the
				// type-attribute flag is passed.
				argument = newParam.serializeAsElement(includeTypeAttribute);
			} catch (Exception e) {
				throw e instanceof SerializationException ? (SerializationException)e : new SerializationException(e);
			}
			return argument;
		}
	}

	/**
	 * Uses the String helper with a null value and no type attribute.
	 */
	public static Element serializeNull(String argName) throws SerializationException {
		return serialize(String.class, null, argName, false);
	}

	/**
	 * Checks the return type first, then each parameter in order, and throws on the first
	 * unsupported one. A void return passes through isTypeSupported.
	 */
	public static void validateMethodIsSerializable(Method method) throws TypeUnsupportedException {
		if (!isTypeSupported(method.getReturnType()))
				throw new TypeUnsupportedException("Method return type not supported: " + method.getReturnType().getName());

		Class[] params = method.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			if (!isTypeSupported(params[i]))
				throw new TypeUnsupportedException("Method parameter type not supported: " + params[i].getName());
		}
	}

	/**
	 * A null namespace, meaning an unresolved prefix, always ends in the exception. SOAP encoding
	 * Array is accepted before any other check.
	 */
	private static void validateNamespace(String prefix, String namespace, String type) throws TypeUnsupportedException {
		if ("http://schemas.xmlsoap.org/soap/encoding/".equals(namespace) && ARRAY.equals(type))
			return;

		// Array notation is cut at the bracket, so "int[5]" is checked as "int".
		int bracket = type.indexOf("[");
		String baseType = type;

		if (bracket != -1)
			baseType = type.substring(0, bracket);

		// && binds tighter than ||, so this accepts any namespace that starts with the W3C prefix
		// and ends in XMLSchema, or the SOAP encoding namespace. A registered name in any other
		// namespace is rejected: "foo:int" with foo bound elsewhere throws.
		if (getPrimitiveClass(baseType) != null && namespace != null) {
			if (namespace.startsWith("http://www.w3.org/") && namespace.endsWith("XMLSchema") ||
				("http://schemas.xmlsoap.org/soap/encoding/".equals(namespace))) {
					return;
			}
		} else if (namespace != null) {
			return;
		}
		throw new TypeUnsupportedException("Unidentified namespace prefix for attribute: " + prefix + ":" + type);
	}

}
