package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * A connection element: the name under which a block reaches another block, and the id of that
 * block. Castor reads and writes it as described by ConnectionDescriptor.
 */
public class Connection implements java.io.Serializable {

	private java.lang.String _name;
	private java.lang.String _block;

	public Connection() {
		super();
	}

	public java.lang.String getName() {
		return this._name;
	}

	public java.lang.String getBlock() {
		return this._block;
	}

	public void setName(java.lang.String name) {
		this._name = name;
	}

	public void setBlock(java.lang.String block) {
		this._block = block;
	}

}
