/*
 * Runs a client that first opens a control connection. Once the server has assigned it an id, it
 * starts a ProxyClientListen under that id; both run against the proxy on localhost.
 */
package remote.proxyClient;

import java.io.IOException;
import java.net.UnknownHostException;

import remote.proxyClient.exceptions.ControlCommunicationException;
import remote.proxyClient.exceptions.DataCommunicationException;
import remote.proxyClient.proxyClientCore.ProxyClientConnect;
import remote.proxyClient.proxyClientCore.ProxyClientListen;

public class Temp1 {
	public static void main(String[] args) throws InterruptedException, UnknownHostException, IOException, ControlCommunicationException, DataCommunicationException {
		ProxyClientConnect clientConnect=new ProxyClientConnect("localhost",65123,65220);
	
		clientConnect.start();
		// Blocks until the connect thread has stored its id or failed; on failure the id is "".
		String id=clientConnect.getClientId();
		ProxyClientListen clientListen=new ProxyClientListen("localhost",65123,65217,id);
		clientListen.start();
	}
}
