package com.hp.soap.serialization;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Namespaces for struct classes. Each class gets its own prefix, ns1, ns2, ... in the order the
 * classes are first set.
 */
public class NamespaceMap {
	private HashMap mNamespaces = new HashMap(); // Class, String
	private HashMap mPrefixes = new HashMap(); // Class, String

	public void setNamespace(Class type, String namespace) {
		if (!mPrefixes.containsKey(type))
			mPrefixes.put(type, "ns" + (mPrefixes.size() + 1));
		mNamespaces.put(type, namespace);
	}

	public String getNamespace(Class type) {
		return (String)mNamespaces.get(type);
	}

	public boolean containsType(Class type) {
		return mNamespaces.containsKey(type);
	}

	public String getPrefix(Class type) {
		return (String)mPrefixes.get(type);
	}

	/**
	 * The classes set so far; getPrefix and getNamespace give each one's declaration.
	 */
	public Iterator getTypes() {
		return mNamespaces.keySet().iterator();
	}
}
