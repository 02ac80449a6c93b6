/*
 * Handles the first exchange on every accepted socket. Lines are read until one carries a command
 * between the CMD markers, and CONTROL or DATA hands the socket to the matching manager, which
 * starts its own thread on it. The gate then answers OK on the same socket and ends, leaving
 * further traffic to that thread. Unknown or empty commands get an ERR line and the gate keeps
 * reading.
 */
package remote.httpstunnel.proxy.proxyCore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import org.apache.commons.lang.StringUtils;

import remote.httpstunnel.proxy.control.ControlConnectionManager;
import remote.httpstunnel.proxy.data.DataConnectionManager;

public class ProxyGateThread extends Thread {
	Socket socket;
	DataOutputStream out;
	BufferedReader in;

	public ProxyGateThread(Socket socket) throws IOException {
		this.socket = socket;
		out = new DataOutputStream(socket.getOutputStream());
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	public void run() {
		super.run();
		boolean finished = false;
		try {
			while (!finished) {
				String input = in.readLine();
				if (input == null) {
					socket.close();
					return;
				}
				String output = processInput(input);
				// Lines without command markers get no reply at all.
				if (output != null)
					out.writeBytes(output + "\n");
				if (output != null && output.equals(ProxyGlobals.CMD_OK)) {
					finished = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a line with no CMD markers, an ERR text for an empty or unknown command or
	 * a missing manager, and OK after a successful hand-off. For example, "<CMD> data <CMD/>" is
	 * trimmed and matched case-insensitively as DATA.
	 */
	private String processInput(String input) {
		String command = StringUtils.substringBetween(input,
				ProxyGlobals.CMD_BEGIN, ProxyGlobals.CMD_END);
		if (command == null)
			return null;
		if (command.trim().equals(""))
			return ProxyGlobals.CMD_ERR + " Unknown command";

		if (command.trim().equalsIgnoreCase(ProxyGlobals.CMD_GATE_CONTROL)) {
			ControlConnectionManager manager = ControlConnectionManager.getInstance();
			if (manager != null) {
				// The hand-off happens here, before run writes the OK reply.
				manager.createAndAddConnection(this.socket);
			} else {
				return ProxyGlobals.CMD_ERR + " Server error";
			}
		
		} else if (command.trim().equalsIgnoreCase(
				ProxyGlobals.CMD_GATE_DATA)) {
		
			DataConnectionManager manager = DataConnectionManager.getInstance();
			if (manager != null) {
				manager.createAndAddConnection(this.socket);
			} else {
				return ProxyGlobals.CMD_ERR + " Server error";
			}
		} else {
			return ProxyGlobals.CMD_ERR + " Unknown command";
		}
		return ProxyGlobals.CMD_OK;
	}
}
