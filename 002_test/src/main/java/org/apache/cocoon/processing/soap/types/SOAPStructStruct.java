package org.apache.cocoon.processing.soap.types;

/**
 * The interop SOAPStructStruct bean: a SOAPStruct's fields and a nested SOAPStruct.
 */
public class SOAPStructStruct extends SOAPStruct {
	private SOAPStruct varStruct;

	public SOAPStruct getVarStruct() {
		return varStruct;
	}

	public void setVarStruct(SOAPStruct varStruct) {
		this.varStruct = varStruct;
	}

	public String toString() {
		return "SOAPStructStruct[" + super.toString() + ", varStruct=" + varStruct + "]";
	}
}
