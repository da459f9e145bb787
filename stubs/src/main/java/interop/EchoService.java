package interop;

/**
 * Stands for the outside SOAP interop echo service (the interop test endpoint that
 * test.profiling.InternalClient calls at /rpc/interop/EchoService). A plain class the SOAP
 * server hosts as an RPC target; each echo method gives back what it was sent.
 */
public class EchoService
{
	public String[] echoStringArray(String[] arg1)
	{
		return arg1;
	}
}
