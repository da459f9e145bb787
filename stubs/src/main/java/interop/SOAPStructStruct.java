package interop;

/**
 * The interop echo server's SOAPStructStruct: a SOAPStruct's fields and a nested SOAPStruct.
 */
public class SOAPStructStruct extends SOAPStruct
{
	public SOAPStruct varStruct;
}
