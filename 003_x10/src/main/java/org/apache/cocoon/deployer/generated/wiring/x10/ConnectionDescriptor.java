/*
 * Castor descriptor binding Connection to the connection element; its two attributes, name and
 * block, are built by BlockDescriptor.requiredAttribute, with handlers that cast and call
 * Connection's getters and setters. No compositor is set, since the element has only attributes.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * Maps Connection to the "connection" element in the wiring namespace with its required "name"
 * and "block" attributes.
 */
public class ConnectionDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	public ConnectionDescriptor() {
		super();
		setJavaClass(Connection.class);
		setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		setXMLName("connection");
		org.exolab.castor.mapping.FieldHandler handler = null;

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Connection) object).getName();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Connection) object).setName((String) value);
			}
		};
		// The helper derives the field name _name, matching Connection's field; a connection
		// without name fails validation.
		addFieldDescriptor(BlockDescriptor.requiredAttribute("name", handler));

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Connection) object).getBlock();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Connection) object).setBlock((String) value);
			}
		};
		// The block attribute becomes the field _block and, like name, must be present.
		addFieldDescriptor(BlockDescriptor.requiredAttribute("block", handler));
	}

}
