/*
 * Properties keeps an ordered list of Property entries and converts itself to and from XML through
 * Castor. PropertiesDescriptor maps the list to repeated "property" elements. When unmarshalling,
 * its handler appends each one through addProperty. When marshalling, it reads the getProperty()
 * array copy. The descriptor requires at least one property, so an empty instance fails validate
 * and isValid returns false.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Properties implements java.io.Serializable {

	/**
	 * Insertion order here is the order in which property elements are written out.
	 */
	private java.util.ArrayList _propertyList;

	public Properties() {
		super();
		_propertyList = new ArrayList<Property>();
	}

	/**
	 * Called by the descriptor's handler once per unmarshalled "property" element.
	 */
	public void addProperty(Property vProperty) throws IndexOutOfBoundsException {
		_propertyList.add(vProperty);
	}

	public void addProperty(int index, Property vProperty) throws IndexOutOfBoundsException {
		// ArrayList accepts indexes 0 through size and shifts later entries right.
		_propertyList.add(index, vProperty);
	}

	public void clearProperty() {
		_propertyList.clear();
	}

	public Enumeration enumerateProperty() {
		// Live iterator: modifying the list mid-enumeration throws ConcurrentModificationException
		// on the next access.
		return new IteratorEnumeration(_propertyList.iterator());
	}

	public Property getProperty(int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _propertyList.size())
			return (Property) _propertyList.get(index);

		throw new IndexOutOfBoundsException();
	}

	public Property[] getProperty() {
		// Snapshot copy; an empty list yields a zero-length array, which fails validation because
		// at least one property is required.
		int size = _propertyList.size();
		Property[] mArray = new Property[size];
		for (int index = 0; index < size; index++)
			mArray[index] = (Property) _propertyList.get(index);

		return mArray;
	}

	public int getPropertyCount() {
		return _propertyList.size();
	}

	/**
	 * Method isValid.
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; other runtime exceptions escape.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeProperty(Property vProperty) {
		// Removes only the first entry equal to the argument.
		boolean removed = _propertyList.remove(vProperty);
		return removed;
	}

	public void setProperty(int index, Property vProperty) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _propertyList.size()) {
			_propertyList.set(index, vProperty);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setProperty(Property[] propertyArray) {
		// Replaces the whole list; a null array throws NullPointerException after the list has
		// already been cleared.
		_propertyList.clear();
		for (int i = 0; i < propertyArray.length; i++) {
			_propertyList.add(propertyArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled Properties
	 */
	public static Object unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
		// Returned as Object even though the cast proves it is a Properties.
		return (Properties) Unmarshaller.unmarshal(org.apache.cocoon.deployer.generated.wiring.x10.Properties.class, reader);
	}

	public void validate() throws ValidationException {
		// Checks against the descriptor rules, including the minimum of one property.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
