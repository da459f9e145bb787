package test.handler;

import java.util.Hashtable;
import java.util.Map;

/*
 * Target class for testing map handling.
 */
public class HashtableTarget
{
	/**
	 * Returns the entry count; a null map throws NullPointerException.
	 */
	public int countSize(Hashtable map)
	{
		return map.size();
	}
	
	/**
	 * Takes a plain Map rather than a Hashtable; does nothing.
	 */
	public void illegalMapMethod(Map map)
	{
	}
}
