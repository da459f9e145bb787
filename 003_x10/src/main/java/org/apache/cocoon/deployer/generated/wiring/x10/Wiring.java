/*
 * Wiring is the top-level list of Block entries and can be marshalled to, or unmarshalled from,
 * XML through Castor. Blocks are kept in insertion order. They are added singly or by index, or
 * replaced wholesale with setBlock(Block[]). getBlock() returns an array copy. isValid wraps
 * validate, turning a ValidationException into false.
 */
package org.apache.cocoon.deployer.generated.wiring.x10;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Wiring implements java.io.Serializable {

	/**
	 * Holds Block entries in insertion order.
	 */
	private java.util.ArrayList _blockList;

	public Wiring() {
		super();
		_blockList = new ArrayList<Block>();
	}

	public void addBlock(Block vBlock) throws IndexOutOfBoundsException {
		// Appends to the end; any number of blocks, including duplicates, is accepted.
		_blockList.add(vBlock);
	}

	public void addBlock(int index, Block vBlock) throws IndexOutOfBoundsException {
		// ArrayList allows indexes 0 through size, e.g. 0 to 2 for two blocks, shifting later
		// blocks right.
		_blockList.add(index, vBlock);
	}

	public void clearBlock() {
		_blockList.clear();
	}

	public Enumeration enumerateBlock() {
		// Backed by the live list, so adding or removing during enumeration throws
		// ConcurrentModificationException on the next access.
		return new IteratorEnumeration(_blockList.iterator());
	}

	public Block getBlock(int index) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _blockList.size())
			return (Block) _blockList.get(index);

		throw new IndexOutOfBoundsException();
	}

	public Block[] getBlock() {
		int size = _blockList.size();
		// Copies into a new array; an empty list gives a zero-length array rather than null.
		Block[] mArray = new Block[size];
		for (int index = 0; index < size; index++)
			mArray[index] = (Block) _blockList.get(index);

		return mArray;
	}

	public int getBlockCount() {
		return _blockList.size();
	}

	/**
	 * Method isValid.
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is caught; other exceptions propagate to the caller.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeBlock(Block vBlock) {
		// Compares with equals and removes just the first match.
		boolean removed = _blockList.remove(vBlock);
		return removed;
	}

	public void setBlock(int index, Block vBlock) throws IndexOutOfBoundsException {
		if (index >= 0 && index <= _blockList.size()) {
			_blockList.set(index, vBlock);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	public void setBlock(Block[] blockArray) {
		// Clears before copying, so the result holds exactly the array's blocks; a null array
		// leaves the list empty before the NullPointerException.
		_blockList.clear();
		for (int i = 0; i < blockArray.length; i++) {
			_blockList.add(blockArray[i]);
		}
	}

	/**
	 * Method unmarshal.
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled Wiring
	 */
	public static Object unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
		// The cast confirms the type, but the declared return type is Object, so callers cast
		// again.
		return (Wiring) Unmarshaller.unmarshal(org.apache.cocoon.deployer.generated.wiring.x10.Wiring.class, reader);
	}

	public void validate() throws ValidationException {
		// Creates a new Validator per call and checks this object against its Castor descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
