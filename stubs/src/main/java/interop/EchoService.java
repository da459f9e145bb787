package interop;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands for the outside SOAP interop echo server (namespace and SOAPAction
 * http://soapinterop.org/, structs in http://soapinterop.org/xsd) that the interop programs
 * (com.hp.mw.soap.test.interop.BaseTest, GroupBTest) call at /hpws/soap/EchoService and
 * test.profiling.InternalClient at /rpc/interop/EchoService. A plain class the SOAP server hosts
 * as an RPC target; each echo method gives back what it was sent.
 */
public class EchoService
{
	public void echoVoid()
	{
	}

	public String echoString(String inputString)
	{
		return inputString;
	}

	public int echoInteger(int inputInteger)
	{
		return inputInteger;
	}

	public float echoFloat(float inputFloat)
	{
		return inputFloat;
	}

	public boolean echoBoolean(boolean inputBoolean)
	{
		return inputBoolean;
	}

	public Date echoDate(Date inputDate)
	{
		return inputDate;
	}

	public BigDecimal echoDecimal(BigDecimal inputDecimal)
	{
		return inputDecimal;
	}

	public byte[] echoBase64(byte[] inputBase64)
	{
		return inputBase64;
	}

	/**
	 * The server's serializer writes no xsd:hexBinary and reads it only when typed: the hex text
	 * is read as a String and the bytes go back as xsd:base64Binary.
	 */
	public byte[] echoHexBinary(String inputHexBinary)
	{
		byte[] bytes = new byte[inputHexBinary.trim().length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(inputHexBinary.trim().substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public String[] echoStringArray(String[] inputStringArray)
	{
		return inputStringArray;
	}

	public int[] echoIntegerArray(int[] inputIntegerArray)
	{
		return inputIntegerArray;
	}

	public float[] echoFloatArray(float[] inputFloatArray)
	{
		return inputFloatArray;
	}

	public String[][] echo2DStringArray(String[][] input2DStringArray)
	{
		return input2DStringArray;
	}

	public SOAPStruct echoStruct(SOAPStruct inputStruct)
	{
		return inputStruct;
	}

	public SOAPStruct[] echoStructArray(SOAPStruct[] inputStructArray)
	{
		return inputStructArray;
	}

	public SOAPStructStruct echoNestedStruct(SOAPStructStruct inputStruct)
	{
		return inputStruct;
	}

	public SOAPArrayStruct echoNestedArray(SOAPArrayStruct inputStruct)
	{
		return inputStruct;
	}

	public SOAPStruct echoSimpleTypesAsStruct(String inputString, int inputInteger, float inputFloat)
	{
		SOAPStruct struct = new SOAPStruct();
		struct.varString = inputString;
		struct.varInt = inputInteger;
		struct.varFloat = inputFloat;
		return struct;
	}

	/**
	 * Three output parts: the server writes each entry of a returned Map as a part of its own.
	 */
	public Map echoStructAsSimpleTypes(SOAPStruct inputStruct)
	{
		Map parts = new LinkedHashMap();
		parts.put("outputString", inputStruct.varString);
		parts.put("outputInteger", new Integer(inputStruct.varInt));
		parts.put("outputFloat", new Float(inputStruct.varFloat));
		return parts;
	}
}
