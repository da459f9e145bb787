/*
 * Static string case-conversion methods that pass null through unchanged; the two-argument toUpper
 * leaves a leading prefix as it is.
 */
package test.handler;

public class RPCTarget
{
	public static String toLower(String str)
	{
		return (str == null) ? null : str.toLowerCase();
	}

	public static String toUpper(String str)
	{
		return (str == null) ? null : str.toUpperCase();
	}

	public static String toUpper(String str, int offset)
	{
		if (str == null)
		{
			return null;
		}
		else if (offset < 0)
		{
			return str.toUpperCase();
		}
		// Example: toUpper("abcd", 2) keeps "ab" and uppercases "cd", giving "abCD"; offset 0
		// uppercases the whole string.
		return new StringBuffer(str.substring(0, offset)).append(str.substring(offset).toUpperCase()).toString();
	}
}
