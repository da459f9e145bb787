package com.hp.soap.type;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * Reflection helpers for describing a service class.
 */
public class TypeUtil
{
	/**
	 * The public methods the class itself declares, static ones included, inherited ones not.
	 */
	public static Vector getPublicDeclaredMethods(Class c)
	{
		Method[] methods = c.getDeclaredMethods();
		Vector result = new Vector();
		for (int i = 0; i < methods.length; i++)
		{
			if (Modifier.isPublic(methods[i].getModifiers()))
				result.addElement(methods[i]);
		}
		return result;
	}
}
