/*
 * Starts the proxy. The constructor creates the data, control and tunnel managers, whose
 * constructors publish them as static instances, then binds the listening socket and accepts
 * forever, giving each socket to a new ProxyGateThread.
 */
package remote.httpstunnel.proxy.proxyCore;

import java.net.ServerSocket;
import java.net.Socket;

import remote.httpstunnel.proxy.control.ControlConnectionManager;
import remote.httpstunnel.proxy.data.DataConnectionManager;
import remote.httpstunnel.proxy.tunnel.TunnelManager;

public class ProxyServer {

	ServerSocket mainConnectionSocket;

	DataConnectionManager dataManager;

	ControlConnectionManager controlManager;
	TunnelManager tunnelManager;
	Integer port = ProxyGlobals.DEFAULT_PORT;

	public ProxyServer(Integer port) {

		// A null port keeps DEFAULT_PORT.
		if (port != null)
			this.port = port;

		try {
			dataManager = new DataConnectionManager();
			controlManager = new ControlConnectionManager();
			tunnelManager = new TunnelManager();
			// The managers are created first so they exist before any gate thread can ask for
			// them.
			mainConnectionSocket = new ServerSocket(this.port);
			System.out.println("Proxy started, listening to port: "
					+ this.port);
			while (true) {
				try {
					Socket connectionSocket = mainConnectionSocket.accept();
					System.out.println("Connection accepted:"
							+ connectionSocket);
					ProxyGateThread gate = new ProxyGateThread(
							connectionSocket);
					gate.start();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void main(String[] args) {
		// The constructor only returns if setup fails, so this call otherwise blocks for the life
		// of the process.
		new ProxyServer(65123);
	}
}
