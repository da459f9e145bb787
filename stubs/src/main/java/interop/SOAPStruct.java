package interop;

/**
 * The interop echo server's SOAPStruct (http://soapinterop.org/xsd), public fields as the
 * server's serializer reads and writes structs.
 */
public class SOAPStruct
{
	public String varString;
	public int varInt;
	public float varFloat;
}
