package com.hp.soap.serialization;

/**
 * Array helper registered under the .NET array classes (int[], String[], ...) for the given
 * element type. Serializer looks every array up under its generic array key, so this encodes
 * like ArrayType.
 */
public class DotNetArrayType extends ArrayType {
	public DotNetArrayType(Class elementType) {
		super();
	}
}
