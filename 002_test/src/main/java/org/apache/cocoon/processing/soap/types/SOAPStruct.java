/*
 * A plain bean of three properties, each with a getter and setter pair; toString prints all three,
 * and the subclasses append their own fields after it.
 */
package org.apache.cocoon.processing.soap.types;

/**
 * The interop SOAPStruct bean.
 */
public class SOAPStruct {
	private String varString;
	/**
	 * varInt and varFloat stay 0 when never set.
	 */
	private int varInt;
	private float varFloat;

	public String getVarString() {
		return varString;
	}

	public void setVarString(String varString) {
		this.varString = varString;
	}

	public int getVarInt() {
		return varInt;
	}

	public void setVarInt(int varInt) {
		this.varInt = varInt;
	}

	public float getVarFloat() {
		return varFloat;
	}

	public void setVarFloat(float varFloat) {
		this.varFloat = varFloat;
	}

	public String toString() {
		return "SOAPStruct[varString=" + varString + ", varInt=" + varInt + ", varFloat=" + varFloat + "]";
	}
}
