package org.apache.cocoon.processing.soap.types;

/**
 * The interop SOAPArrayStruct bean: a SOAPStruct's fields and a String array.
 */
public class SOAPArrayStruct extends SOAPStruct {
	private String[] varArray;

	public String[] getVarArray() {
		return varArray;
	}

	public void setVarArray(String[] varArray) {
		this.varArray = varArray;
	}

	public String toString() {
		return "SOAPArrayStruct[" + super.toString() + ", varArray=" + (varArray == null ? null : java.util.Arrays.asList(varArray)) + "]";
	}
}
