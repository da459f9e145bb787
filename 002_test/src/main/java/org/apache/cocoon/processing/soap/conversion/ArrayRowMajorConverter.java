package org.apache.cocoon.processing.soap.conversion;

import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Multi-dimensional arrays: a nested Java array (String[][]) on one side and, on the handler's
 * side, Object[] {flat array of the innermost type in row-major order, int[] dimensions}, as a
 * SOAP-ENC:arrayType like "xsd:string[3,4]" describes it. The arrays must be rectangular.
 */
public class ArrayRowMajorConverter implements TypeConverter {
	public void initialize(String name, HashMap properties) {
	}

	public Object toXML(Object value) {
		int rank = 0;
		Class leaf = value.getClass();
		for (; leaf.isArray(); rank++)
			leaf = leaf.getComponentType();
		int[] dims = new int[rank];
		int size = 1;
		Object row = value;
		for (int i = 0; i < rank; i++) {
			dims[i] = row == null ? 0 : Array.getLength(row);
			size *= dims[i];
			row = dims[i] > 0 ? Array.get(row, 0) : null;
		}
		Object flat = Array.newInstance(leaf, size);
		copy(value, rank, flat, new int[1], true);
		return new Object[] {flat, dims};
	}

	public Object fromXML(Object value) {
		Object flat = ((Object[])value)[0];
		int[] dims = (int[])((Object[])value)[1];
		Object result = Array.newInstance(flat.getClass().getComponentType(), dims);
		copy(result, dims.length, flat, new int[1], false);
		return result;
	}

	/**
	 * Walks the nested array in row-major order, copying each entry to (toFlat) or from the flat
	 * array at position[0].
	 */
	private void copy(Object nested, int rank, Object flat, int[] position, boolean toFlat) {
		for (int i = 0; i < Array.getLength(nested); i++) {
			if (rank > 1)
				copy(Array.get(nested, i), rank - 1, flat, position, toFlat);
			else if (toFlat)
				Array.set(flat, position[0]++, Array.get(nested, i));
			else
				Array.set(nested, i, Array.get(flat, position[0]++));
		}
	}
}
