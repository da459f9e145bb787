/*
 * Maps instances of a concrete class to and from DOM elements, with each public field becoming a
 * child element named after that field. The constructor rejects abstract types, interfaces and
 * classes without public fields, and it fixes the class that later calls use. deserialize resolves
 * href references through the HrefTable and builds a new instance with the no-argument
 * constructor. It then hands each field's child element to Serializer and sets the field from the
 * result. serialize walks the public fields the same way and appends one serialized child per
 * field under a single element, with an optional xsi:type attribute.
 */
package com.hp.soap.serialization;

import com.hp.soap.common.ElementWrapper;
import com.hp.soap.handlerAPI.SerializationException;
import com.hp.soap.handlerAPI.TypeUnsupportedException;
import com.hp.soap.xml.HrefTable;
import com.hp.soap.xml.XMLUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.w3c.dom.Element;

/**
Serialize Java structures (Object specified to be written to and from XML).
*/
public class StructType extends SoapType {		
		
	public StructType( Class type ) throws TypeUnsupportedException {	
		if ( Modifier.isAbstract( type.getModifiers() ) || Modifier.isInterface( type.getModifiers() ) ) {
			throw new TypeUnsupportedException( "Abstract type "+type.getName()+" is not supported." );
		} else {
			// getFields returns only public fields, including inherited ones, so a class whose
			// fields are all private is rejected here.
			Field fields[] = type.getFields();
			if ( fields.length == 0 ) {
				throw new TypeUnsupportedException( "Struct type "+type.getName()+" with no fields is not supported." );
			} else {
				mType = type;
			}
		}	
	}		
		
	public Object deserialize(HrefTable hrefs, Class componentType, Element argElement ) throws SerializationException {
		Object record = null;
		// References are resolved before any children are counted or looked up; a null table skips
		// this step.
		if ( hrefs != null ) argElement = hrefs.translate( argElement );
		try {
			record = mType.newInstance();
			Field fields[] = mType.getFields();
            // The element must have exactly one child element per public field, so an extra or
            // missing child fails before any name lookup.
            int numberOfFields = XMLUtil.countElementChildren( argElement );
            if ( fields.length != numberOfFields ) {
				throw new SerializationException( "Number of fields don't match Class: "+mType.getName() );                
            }	
			for ( int i=0; i<fields.length; i++ ) {
				String fieldName = fields[i].getName();
				// Children are matched by field name, so their order in the document does not have
				// to follow getFields order.
				Element fieldElement = XMLUtil.getChild( argElement, fieldName );
				if ( fieldElement == null ) {
					throw new SerializationException( "failed to deserialize type "+mType.getName()+", unable to find field "+fieldName );
				}
				Class fieldType = fields[i].getType();
				Object fieldValue = Serializer.deserialize( hrefs, fieldType, fieldElement );				
				fields[i].set(record,fieldValue);	
			}
		} catch (SerializationException e) {
			// Rethrown unchanged so the specific message is not replaced by the generic one below.
			throw e;
		} catch (Exception e) {
			// Other failures land here, for example an InstantiationException, a non-public
			// constructor, or a value that set rejects for the field's type.
			throw new SerializationException( "fail to deserialize type: "+mType.getName()+"  ("+e+") - make sure the struct class has a default constructor (no arguments)." );
		}
		return record;		
	}
	
	public  void insertTypeAttribute(ElementWrapper element, NamespaceMap namespaceMap) {
		String name = mType.getName();
		int index = name.lastIndexOf('.');
		// The package is stripped, so com.example.Point becomes Point; a class in the default
		// package has no dot (index -1) and keeps its name.
		if ( index >= 0 ) name = name.substring(index+1);
		String prefix = "m";
		if (namespaceMap!=null && namespaceMap.containsType(mType))
			prefix = namespaceMap.getPrefix(mType);
				
		element.setAttribute( "xsi:type", prefix+":"+name );
	}
	 
	public Element serialize( Object value,  String argName, boolean impliesTypeAttributes, NamespaceMap namespaceMap ) 
			throws TypeUnsupportedException, SerializationException {
        // A null value still yields an element from makeNullArg, and it gets a type attribute when
        // one is requested.
        if ( value == null ) {
            ElementWrapper nullElement = new ElementWrapper(makeNullArg(argName));
            if ( impliesTypeAttributes ) insertTypeAttribute( nullElement, namespaceMap );
            return nullElement.getElement();
        }
        ElementWrapper resultElement =  new ElementWrapper( argName );
        if ( impliesTypeAttributes ) insertTypeAttribute( resultElement, namespaceMap );
        // The fields come from the value's runtime class rather than mType, so a subclass's extra
        // public fields are also written.
        Field fields[] = value.getClass().getFields();
        for ( int i=0; i<fields.length; i++ ) {
            Class fieldType = fields[i].getType();
            String fieldName = fields[i].getName();
            Object fieldValue = null;
            try {
                fieldValue = fields[i].get(value);
            } catch (IllegalAccessException e) {
                throw new SerializationException(e);
            }
            // Each field is serialized with the same type-attribute flag and namespace map, so
            // nested structs follow the same rules.
            Element field = Serializer.serialize( fieldType,fieldValue,fieldName, impliesTypeAttributes, namespaceMap);
            resultElement.appendChild( field );
        }
        return resultElement.getElement();
	}

	private Class mType;
}
