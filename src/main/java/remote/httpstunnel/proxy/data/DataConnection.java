/*
 * Serves one data socket after the gate hands it over. A thread reads lines until one carries an
 * id between the ID markers, stores that id, answers OK and then stops reading, which leaves the
 * socket open for others to reach through getDataSocket. If the peer closes first, the socket is
 * closed and the connection is removed from DataConnectionManager.
 */
package remote.httpstunnel.proxy.data;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import org.apache.commons.lang.StringUtils;

import remote.httpstunnel.proxy.proxyCore.ProxyGlobals;

public class DataConnection extends Thread {

	private Socket dataSocket;

	private String id="";

	/**
	 * Holds the most recently constructed connection; each new one replaces it.
	 */
	private static DataConnection instance;

	public DataConnection(Socket dataSocket) {
		this.dataSocket = dataSocket;
		instance=this;
	}

	public void run() {
		super.run();
		DataOutputStream out;
		BufferedReader in;

		try {
			out = new DataOutputStream(dataSocket.getOutputStream());
			in = new BufferedReader(new InputStreamReader(dataSocket
					.getInputStream()));

			boolean finished = false;
			while (!finished) {
				String input = in.readLine();
				String output = processInput(input);
				// processInput returns null only at end of stream, after it has already closed the
				// socket and deregistered this connection.
				if(output==null)return;// socket closed 
				out.writeBytes(output + "\n");
				if (output!=null && output.equals(ProxyGlobals.CMD_OK)) {
					// Ending the loop on OK lets the thread finish without closing the socket.
					finished = true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void removeConnection() {
		try {
			dataSocket.close();
			DataConnectionManager.getInstance().removeConnection(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private String processInput(String input) {
		String output = null;
		if(input==null){
			removeConnection();
			return null;}
		// For example, "<ID>42<ID/>" gives id "42". A line without both markers gives null and an
		// empty pair gives "", and both are answered with ERR.
		String id = StringUtils.substringBetween(input, ProxyGlobals.ID_BEGIN,
				ProxyGlobals.ID_END);
		if (id != null && id.length() != 0) {
			this.id = id;
			output = ProxyGlobals.CMD_OK;
		} else {
			output = ProxyGlobals.CMD_ERR
					+ " Bad command (You are in data mode)";
		}
		return output;
	}

	public Socket getDataSocket() {
		return dataSocket;
	}

	public String getConnectionId() {
		return id;
	}
	
	public static DataConnection getInstance(){
		return instance;
	}
}
