/*
 * Castor descriptor binding Property to the property element; the name and value attributes are
 * both built by BlockDescriptor.requiredAttribute, with handlers that cast and call Property's
 * getters and setters, so a property missing either one fails validation.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * Maps Property to the "property" element in the wiring namespace with its required "name" and
 * "value" attributes.
 */
public class PropertyDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	public PropertyDescriptor() {
		super();
		setJavaClass(Property.class);
		setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		setXMLName("property");
		org.exolab.castor.mapping.FieldHandler handler = null;

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Property) object).getName();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Property) object).setName((String) value);
			}
		};
		// The helper derives the field name _name from "name".
		addFieldDescriptor(BlockDescriptor.requiredAttribute("name", handler));

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Property) object).getValue();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Property) object).setValue((String) value);
			}
		};
		// The value attribute maps to the field _value and is required just like name.
		addFieldDescriptor(BlockDescriptor.requiredAttribute("value", handler));
	}

}
