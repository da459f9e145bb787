/*
 * Castor class descriptor that binds Block to the block element and its fields to XML through one
 * handler per field, each casting the object and calling Block's getter or setter. Its two static
 * helpers build the field descriptors for an optional namespaced child element and for a required
 * unqualified attribute, and ConnectionDescriptor, MountDescriptor and PropertyDescriptor reuse
 * the attribute helper.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * Maps Block to the "block" element in the wiring namespace: a required "id" attribute and the
 * optional "mount", "connections" and "properties" child elements in sequence.
 */
public class BlockDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	public BlockDescriptor() {
		super();
		setJavaClass(Block.class);
		setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		setXMLName("block");
		// In a sequence the mount, connections and properties children must appear in the order
		// they are added below.
		setCompositorAsSequence();
		// One variable serves each field in turn; every handler is handed to its field descriptor
		// before the next one replaces it.
		org.exolab.castor.mapping.FieldHandler handler = null;

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Block) object).getId();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Block) object).setId((String) value);
			}
		};
		addFieldDescriptor(requiredAttribute("id", handler));

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Block) object).getMount();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Block) object).setMount((Mount) value);
			}

			// Castor calls newInstance for a fresh Mount when it meets a mount element, fills it,
			// and then passes it to setValue.
			public Object newInstance(Object parent) {
				return new Mount();
			}
		};
		// The field name _mount matches Block's private field.
		addFieldDescriptor(element(Mount.class, "_mount", "mount", handler));

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Block) object).getConnections();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Block) object).setConnections((Connections) value);
			}

			public Object newInstance(Object parent) {
				return new Connections();
			}
		};
		addFieldDescriptor(element(Connections.class, "_connections", "connections", handler));

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Block) object).getProperties();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Block) object).setProperties((Properties) value);
			}

			public Object newInstance(Object parent) {
				return new Properties();
			}
		};
		addFieldDescriptor(element(Properties.class, "_properties", "properties", handler));
	}

	/** An optional single child element in the wiring namespace. */
	static org.exolab.castor.xml.util.XMLFieldDescriptorImpl element(Class type, String fieldName, String xmlName,
			org.exolab.castor.mapping.FieldHandler handler) {
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				type, fieldName, xmlName, org.exolab.castor.xml.NodeType.Element);
		temp.setHandler(handler);
		// The child element must be in the wiring namespace to be matched.
		temp.setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		temp.setMultivalued(false);
		temp.setValidator(new org.exolab.castor.xml.FieldValidator());
		return temp;
	}

	/** A required, unqualified string attribute: validate() fails while it is null. */
	static org.exolab.castor.xml.util.XMLFieldDescriptorImpl requiredAttribute(String xmlName,
			org.exolab.castor.mapping.FieldHandler handler) {
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
				String.class, "_" + xmlName, xmlName, org.exolab.castor.xml.NodeType.Attribute);
		// A String value is treated as immutable, so Castor sets it whole through the handler.
		temp.setImmutable(true);
		temp.setHandler(handler);
		temp.setRequired(true);
		temp.setMultivalued(false);
		org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
		// A minimum of one occurrence together with setRequired makes a missing attribute a
		// validation error.
		fieldValidator.setMinOccurs(1);
		temp.setValidator(fieldValidator);
		return temp;
	}

}
