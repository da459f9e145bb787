/*
 * Connections holds an ordered, growable list of Connection entries and converts itself to and
 * from XML through Castor. ConnectionsDescriptor maps the list to repeated "connection" child
 * elements. When unmarshalling, its handler calls addConnection once per element. When
 * marshalling, it reads the array copy from getConnection(). isValid and validate run Castor's
 * Validator against those descriptor rules.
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

public class Connections implements java.io.Serializable {

	/**
	 * Holds Connection entries in insertion order; getConnection() copies them out in this order
	 * for marshalling.
	 */
	private java.util.ArrayList _connectionList;

	public Connections() {
		super();
		_connectionList = new ArrayList<Connection>();
	}

	public void addConnection(Connection vConnection) throws IndexOutOfBoundsException {
		// The descriptor's field handler calls this once per unmarshalled "connection" element, so
		// document order becomes list order.
		_connectionList.add(vConnection);
	}

	public void addConnection(int index, Connection vConnection) throws IndexOutOfBoundsException {
		// Inserts and shifts later entries right; ArrayList accepts 0 through size, e.g. 0 to 3
		// for three entries, and throws IndexOutOfBoundsException otherwise.
		_connectionList.add(index, vConnection);
	}

	public void clearConnection() {
		_connectionList.clear();
	}

	public Enumeration enumerateConnection() {
		// Backed by the live list iterator, so changing the list while enumerating makes the next
		// access throw ConcurrentModificationException.
		return new IteratorEnumeration(_connectionList.iterator());
	}

	public Connection getConnection(int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _connectionList.size())
			return (Connection) _connectionList.get(index);

		throw new IndexOutOfBoundsException();
	}

	public Connection[] getConnection() {
		// Copies into a new array, so callers cannot change the list through it; an empty list
		// gives a zero-length array, not null.
		int size = _connectionList.size();
		Connection[] mArray = new Connection[size];
		for (int index = 0; index < size; index++)
			mArray[index] = (Connection) _connectionList.get(index);

		return mArray;
	}

	public int getConnectionCount() {
		return _connectionList.size();
	}

	/**
	 * Method isValid.
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException becomes false; any other exception from validation still
			// propagates.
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

	public boolean removeConnection(Connection vConnection) {
		// Uses equals and drops only the first matching entry; returns false if none matched.
		boolean removed = _connectionList.remove(vConnection);
		return removed;
	}

	public void setConnection(int index, Connection vConnection) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _connectionList.size()) {
			_connectionList.set(index, vConnection);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setConnection(Connection[] connectionArray) {
		// Clearing first makes this a full replacement; with a null array the list is already
		// empty when the NullPointerException is raised.
		_connectionList.clear();
		for (int i = 0; i < connectionArray.length; i++) {
			_connectionList.add(connectionArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled Connections
	 */
	public static Object unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
		// Castor builds the object from the reader; the cast checks the type, but callers still
		// receive Object and must cast again.
		return (Connections) Unmarshaller.unmarshal(org.apache.cocoon.deployer.generated.wiring.x10.Connections.class, reader);
	}

	public void validate() throws ValidationException {
		// A fresh Validator per call checks this object against its descriptor's rules.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
