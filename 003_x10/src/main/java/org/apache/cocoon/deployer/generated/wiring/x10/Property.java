package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * A property element: a name and its value. Castor reads and writes it as described by
 * PropertyDescriptor.
 */
public class Property implements java.io.Serializable {

	private java.lang.String _name;
	private java.lang.String _value;

	public Property() {
		super();
	}

	public java.lang.String getName() {
		return this._name;
	}

	public java.lang.String getValue() {
		return this._value;
	}

	public void setName(java.lang.String name) {
		this._name = name;
	}

	public void setValue(java.lang.String value) {
		this._value = value;
	}

}
