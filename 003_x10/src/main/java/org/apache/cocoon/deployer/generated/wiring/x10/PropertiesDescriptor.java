/*
 * PropertiesDescriptor maps Properties to a "properties" element in the wiring namespace, holding
 * a sequence of "property" elements bound to _propertyList. Unlike the connections mapping, this
 * field is required, with a minimum of one occurrence. The handler reads the getProperty() array
 * copy when marshalling. When unmarshalling, it appends each newly created Property through
 * addProperty. The descriptor is its own validator, so these occurrence rules drive
 * Properties.validate.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

public class PropertiesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	private java.lang.String nsPrefix;
	private java.lang.String nsURI;
	private java.lang.String xmlName;
	private org.exolab.castor.xml.XMLFieldDescriptor identity;

	public PropertiesDescriptor() {
		super();
		nsURI = "http://apache.org/cocoon/blocks/wiring/1.0";
		xmlName = "properties";
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// Binds "_propertyList" to repeated "property" elements of type Property.
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Property.class, "_propertyList", "property",
				org.exolab.castor.xml.NodeType.Element);
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				Properties target = (Properties) object;
				// Array copy; one "property" element is written per entry.
				return target.getProperty();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					Properties target = (Properties) object;
					// Failures, such as a value that is not a Property, are rethrown as
					// IllegalStateException with the message only.
					target.addProperty((org.apache.cocoon.deployer.generated.wiring.x10.Property) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public Object newInstance(Object parent) {
				// Empty Property that Castor populates from the element before setValue receives
				// it.
				return new org.apache.cocoon.deployer.generated.wiring.x10.Property();
			}
		};
		temp.setHandler(handler);
		temp.setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		// Required plus minOccurs 1 make a "properties" element with no "property" children
		// invalid.
		temp.setRequired(true);
		// Multivalued so each occurrence is appended instead of replacing the previous one.
		temp.setMultivalued(true);
		addFieldDescriptor(temp);

		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(1);
		temp.setValidator(fieldValidator);
	}

	public java.lang.Class getJavaClass() {
		return Properties.class;
	}

	public java.lang.String getNameSpacePrefix() {
		// Never assigned, so always null.
		return nsPrefix;
	}

	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	public org.exolab.castor.xml.TypeValidator getValidator() {
		// Returns itself so the field validator above is applied during validation.
		return this;
	}

	public java.lang.String getXMLName() {
		return xmlName;
	}

	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
		// identity stays null; the mapping defines no identity field.
		return identity;
	}

	public org.exolab.castor.mapping.AccessMode getAccessMode() {
		return null;
	}

	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
		return null;
	}

}
