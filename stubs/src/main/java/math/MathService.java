package math;

/**
 * Stands for the outside math service that test.profiling.MultipleMathClient calls: an RPC
 * target for the project's SoapServer (map a URL to this class in its configuration).
 */
public class MathService
{
	public int add(int arg1, int arg2)
	{
		return arg1 + arg2;
	}
}
