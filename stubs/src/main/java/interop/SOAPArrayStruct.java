package interop;

/**
 * The interop echo server's SOAPArrayStruct: a SOAPStruct's fields and a String array.
 */
public class SOAPArrayStruct extends SOAPStruct
{
	public String[] varArray;
}
