/*
 * Builds the expected getURL response XML around a URL remainder.
 */
package test.handler;

public class URLMessage
{
	public static String methodName = "getURL";
	public static String uri = "aNameSpace";
	/**
	 * Computed once when the class is initialized, so later changes to methodName or uri do not
	 * change METHOD, though they do change makeResponse output.
	 */
	public static final String METHOD = "<m:" + methodName + " xmlns:m=\"" + uri + "\"/>";

	public static final String EMPTY_URL_REMAINDER = "";

	public static String makeResponse(String remainder)
	{
		return "<container>" + makeResponseWithoutContainer(remainder) + "</container>";
	}

	public static String makeResponseWithoutContainer(String remainder)
	{
		// An empty remainder yields a self-closing element; otherwise the remainder goes between
		// start and end tags, e.g. "a/b" becomes the text content of m:getURLResponse.
		if (EMPTY_URL_REMAINDER.equals(remainder))
		{
			return "<m:" + methodName + "Response" + " xmlns:m=\"" + uri + "\"/>";
		}
		return "<m:" + methodName + "Response" + " xmlns:m=\"" + uri + "\">" +
				remainder + "</m:" + methodName + "Response>";
	}

}
