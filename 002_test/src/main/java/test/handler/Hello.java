package test.handler;

public class Hello 
{
	/**
	 * Effect: Returns "Hi there " followed by the argument.
	 */
	public String HelloMethod(String arg)
	{
		// A null argument yields "Hi there null" through string concatenation.
		return "Hi there "+arg;
	}

	/**
	 * Effect: Returns "Hello, " followed by the argument.
	 */
	private String PrivateHelloMethod(String arg)
	{
		return "Hello, "+arg;
	}
}
