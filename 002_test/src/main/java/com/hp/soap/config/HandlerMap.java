package com.hp.soap.config;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Which class serves which URL path. A pattern is an exact path ("/test") or a path followed by
 * "/*" ("/test/*"), which serves that path and every path below it. The class is a handler
 * (handlerAPI) or any other class, whose public methods are then served by RPC.
 */
public class HandlerMap
{
	private Hashtable mHandlers = new Hashtable();

	public void addHandler(String pattern, String className)
	{
		mHandlers.put(pattern, className);
	}

	/**
	 * The mapping that serves the path: an exact pattern first, else the longest "/*" pattern.
	 * @return null when no pattern serves the path.
	 */
	public Match getHandler(String path)
	{
		String className = (String) mHandlers.get(path);
		if (className != null)
		{
			return new Match(className, path, "");
		}
		Match best = null;
		for (Enumeration e = mHandlers.keys(); e.hasMoreElements();)
		{
			String pattern = (String) e.nextElement();
			if (!pattern.endsWith("/*"))
			{
				continue;
			}
			String fragment = pattern.substring(0, pattern.length() - 2);
			if ((path.equals(fragment) || path.startsWith(fragment + "/"))
				&& ((best == null) || (fragment.length() > best.fragment.length())))
			{
				best = new Match((String) mHandlers.get(pattern), fragment,
					path.substring(Math.min(path.length(), fragment.length() + 1)));
			}
		}
		return best;
	}

	/**
	 * A class serving a path: the URL fragment it is registered at and the URL remainder, what
	 * follows "fragment/" in the path ("" for an exact match).
	 */
	public static class Match
	{
		public final String className;
		public final String fragment;
		public final String remainder;

		Match(String className, String fragment, String remainder)
		{
			this.className = className;
			this.fragment = fragment;
			this.remainder = remainder;
		}
	}
}
