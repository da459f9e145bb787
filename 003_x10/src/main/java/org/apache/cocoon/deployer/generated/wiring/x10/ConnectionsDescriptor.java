/*
 * ConnectionsDescriptor tells Castor how Connections maps to XML: a "connections" element in the
 * wiring namespace holding a sequence of zero or more "connection" elements bound to
 * _connectionList. Its anonymous handler reads the list through getConnection() when marshalling.
 * When unmarshalling, it creates each child with newInstance and stores it through addConnection.
 * getValidator returns the descriptor itself, so validation applies the field validator registered
 * in the constructor.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

public class ConnectionsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private java.lang.String nsPrefix;
	private java.lang.String nsURI;
	private java.lang.String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public ConnectionsDescriptor() {
		super();
		nsURI = "http://apache.org/cocoon/blocks/wiring/1.0";
		xmlName = "connections";
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;
		// Binds the Java field name "_connectionList" to the XML element name "connection",
		// holding Connection values.
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Connection.class, "_connectionList", "connection",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				Connections target = (Connections) object;
				// Returns the array copy; Castor writes one "connection" element per entry.
				return target.getConnection();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					Connections target = (Connections) object;
					// Any failure, such as a ClassCastException for a value that is not a
					// Connection, is rethrown as IllegalStateException carrying only the message
					// text.
					target.addConnection((org.apache.cocoon.deployer.generated.wiring.x10.Connection) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				// Castor fills this empty Connection from the element content before passing it to
				// setValue.
				return new org.apache.cocoon.deployer.generated.wiring.x10.Connection();
			}
		};
		temp.setHandler(handler);
		temp.setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		// Multivalued makes each occurrence go through setValue and append, rather than replace
		// one value.
		temp.setMultivalued(true);
		addFieldDescriptor(temp);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// Minimum of zero means an empty connections element passes validation; no maximum is set.
		fieldValidator.setMinOccurs(0);
		temp.setValidator(fieldValidator);
	}

	public java.lang.Class getJavaClass() {
		return Connections.class;
	}

	public java.lang.String getNameSpacePrefix() {
		// nsPrefix is never assigned, so this returns null.
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// The descriptor acts as its own TypeValidator, applying the field validators added above.
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity is never assigned, so the class has no identity field.
		return identity;
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

}
