package remote.httpstunnel.proxy.tunnel;

import java.net.Socket;

import remote.proxyClient.proxyClientCore.ProxyClientThread;

/**
 * One direction of a tunnel: copies bytes from one data connection to the
 * other until the stream ends, then closes both.
 */
public class BridgeThread extends ProxyClientThread {
	public BridgeThread(Socket from, Socket to) {
		super(from, to);
	}
}
