/*
 * Starts only a ProxyClientListen against the proxy on localhost, with a fixed id given in place
 * of one obtained from a control connection.
 */
package remote.proxyClient;

import java.io.IOException;
import java.net.UnknownHostException;

import remote.proxyClient.exceptions.ControlCommunicationException;
import remote.proxyClient.exceptions.DataCommunicationException;
import remote.proxyClient.proxyClientCore.ProxyClientListen;

public class Test {
	public static void main(String[] args) throws InterruptedException, UnknownHostException, IOException, ControlCommunicationException, DataCommunicationException {
		ProxyClientListen clientListen=new ProxyClientListen("localhost",65123, 65217,"100000017");
		
		clientListen.start();	
	}
}
