package org.apache.cocoon.deployer.generated.wiring.x10;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds the single path of a mount element. It stays null until setPath or unmarshalling sets it.
 */
public class Mount implements java.io.Serializable {

	private java.lang.String _path;

	public Mount() {
		super();
	}

	public java.lang.String getPath() {
		return this._path;
	}

	/**
	 * Method isValid.
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			// Any schema violation gives false, and the exception detail is dropped.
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

	public void setPath(java.lang.String path) {
		// Accepts any value, including null. Checks apply only when validate() or marshal runs.
		this._path = path;
	}

	/**
	 * Method unmarshal.
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled Mount
	 */
	public static java.lang.Object unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
		// Declared as Object, but the cast makes any result other than a Mount throw
		// ClassCastException.
		return (Mount) Unmarshaller.unmarshal(org.apache.cocoon.deployer.generated.wiring.x10.Mount.class, reader);
	}

	public void validate() throws ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
