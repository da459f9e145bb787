package org.apache.cocoon.deployer.generated.wiring.x10;

/**
 * One block of a wiring document: its id attribute and, in this order, the optional mount,
 * connections and properties elements. Castor reads and writes it as the "block" element
 * described by BlockDescriptor.
 */
public class Block implements java.io.Serializable {

	private java.lang.String _id;
	private Mount _mount;
	private Connections _connections;
	private Properties _properties;

	public Block() {
		super();
	}

	public java.lang.String getId() {
		return this._id;
	}

	public Mount getMount() {
		return this._mount;
	}

	public Connections getConnections() {
		return this._connections;
	}

	public Properties getProperties() {
		return this._properties;
	}

	public void setId(java.lang.String id) {
		this._id = id;
	}

	public void setMount(Mount mount) {
		this._mount = mount;
	}

	public void setConnections(Connections connections) {
		this._connections = connections;
	}

	public void setProperties(Properties properties) {
		this._properties = properties;
	}

}
