/*
 * Castor descriptor binding Mount to the mount element; its one required path attribute is built
 * by BlockDescriptor.requiredAttribute with a handler calling getPath and setPath.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * Maps Mount to the "mount" element in the wiring namespace with its required "path" attribute.
 */
public class MountDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

	public MountDescriptor() {
		super();
		setJavaClass(Mount.class);
		setNameSpaceURI("http://apache.org/cocoon/blocks/wiring/1.0");
		setXMLName("mount");
		org.exolab.castor.mapping.FieldHandler handler = null;

		handler = new org.exolab.castor.xml.XMLFieldHandler() {
			public Object getValue(Object object) throws IllegalStateException {
				return ((Mount) object).getPath();
			}

			public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException {
				((Mount) object).setPath((String) value);
			}
		};
		// The helper derives the field name _path; a mount without a path fails validation.
		addFieldDescriptor(BlockDescriptor.requiredAttribute("path", handler));
	}

}
