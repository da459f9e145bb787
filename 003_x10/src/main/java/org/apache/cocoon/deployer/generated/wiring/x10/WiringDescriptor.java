/*
 * Castor descriptor binding Wiring to the root wiring element, whose block children fill a list
 * through one multivalued field; a handler reads the list through getBlock and appends each parsed
 * Block through addBlock.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * Maps Wiring to the root "wiring" element in the wiring namespace, holding "block" child
 * elements in sequence.
 */
public class WiringDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	public WiringDescriptor() {
		super();
		setJavaClass(Wiring.class);
		setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		setXMLName("wiring");
		setCompositorAsSequence();
		org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
		org.exolab.castor.mapping.FieldHandler handler = null;
		org.exolab.castor.xml.FieldValidator fieldValidator = null;

		// The field _blockList holds the blocks in document order.
		temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Block.class, "_blockList", "block",
				org.exolab.castor.xml.NodeType.Element);
		// Castor calls setValue once per block element, appending each one in document order.
		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Wiring) object).getBlock();
			}

			// Any exception from addBlock is rethrown as an IllegalStateException that keeps only
			// the original's toString text.
			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					((Wiring) object).addBlock((Block) value);
				} catch (Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			// Castor asks for a fresh Block for each block element before filling it.
			public Object newInstance(Object parent) {
				return new Block();
			}
		};
		temp.setHandler(handler);
		temp.setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		// Multivalued lets any number of block elements map onto the one list field.
		temp.setMultivalued(true);
		addFieldDescriptor(temp);

		// A minimum of zero lets a wiring element with no block children validate.
		fieldValidator = new org.exolab.castor.xml.FieldValidator();
		fieldValidator.setMinOccurs(0);
		temp.setValidator(fieldValidator);
	}

}
