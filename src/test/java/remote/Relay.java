/*
 * Starts a relay server in this JVM on first use and gives tests line-based connections to it.
 * port() picks a free port, runs the server on a daemon thread and waits until it accepts; each
 * Relay instance then opens its own socket, optionally passes the gate with CONTROL or DATA, and
 * ask() sends one line and reads one reply.
 */
package remote;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import remote.httpstunnel.proxy.proxyCore.ProxyServer;

/**
 * The relay, started once per test JVM (its managers are singletons), and a
 * line client for it.
 */
public class Relay {
	private static int port;

	/**
	 * Synchronized so that two tests asking at once start only one server; 0 means not started
	 * yet.
	 */
	public static synchronized int port() throws Exception {
		if (port == 0) {
			port = freePort();
			Thread server = new Thread() {
				public void run() {
					new ProxyServer(port);
				}
			};
			// Daemon, so the server thread never keeps the test JVM alive.
			server.setDaemon(true);
			server.start();
			// This probe returns only once the server accepts, so no caller races its startup.
			connect(port).close();
		}
		return port;
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		// The port is released before it is returned, so the caller can bind it itself.
		socket.close();
		return socket.getLocalPort();
	}

	public static Socket connect(int localPort) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new Socket("localhost", localPort);
			} catch (IOException e) {
				// 51 attempts 100 ms apart (about 5 s) before the last IOException is rethrown.
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	public final Socket socket;
	public final BufferedReader in;
	public final OutputStream out;

	/** A connection through the gate, as CONTROL or DATA. */
	public Relay(String gateCommand) throws Exception {
		socket = connect(port());
		// A missing reply fails the read after 5 s instead of hanging the test.
		socket.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = socket.getOutputStream();
		// Null skips the gate step, so a test can send its own first line.
		if (gateCommand != null && !"OK".equals(ask("<CMD>" + gateCommand + "<CMD/>")))
			throw new IOException("gate refused " + gateCommand);
	}

	public String ask(String line) throws IOException {
		out.write((line + "\n").getBytes());
		return in.readLine();
	}
}
