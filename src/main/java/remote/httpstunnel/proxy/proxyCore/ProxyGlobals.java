/*
 * Shared constants for the proxy's line protocol: markers that wrap commands and ids, the reply
 * prefixes, the gate command names and the fallback listening port.
 */
package remote.httpstunnel.proxy.proxyCore;

public class ProxyGlobals {
	public static final int DEFAULT_PORT = 61234;

	public static final String CMD_BEGIN = "<CMD>";

	/**
	 * Closing markers put the slash before the closing bracket, as in "<CMD/>".
	 */
	public static final String CMD_END = "<CMD/>";

	public static final String ID_BEGIN = "<ID>";

	public static final String ID_END = "<ID/>";

	public static final String CMD_ERR = "ERR";

	public static final String CMD_OK = "OK";

	public static final String CMD_GATE_BYE = "BYE";

	public static final String CMD_GATE_CONTROL = "CONTROL";

	public static final String CMD_GATE_DATA = "DATA";

}
