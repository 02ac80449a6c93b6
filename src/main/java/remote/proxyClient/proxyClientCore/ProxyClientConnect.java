/*
 * Client side of the proxy. run opens a control connection, registers with CONTROL then CONNECT,
 * reads its id from the reply and then loops on connectLocal. Each time the server relays an
 * OPEN_DATA message from another client, a new data socket is opened and bound to the id, and a
 * socket to a local application port is opened. Two ProxyClientThread pumps then link the two
 * sockets, and a FORWARD reply goes back to the requester. getClientId blocks on a semaphore until
 * run has set the id or failed.
 */
package remote.proxyClient.proxyClientCore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

import remote.proxyClient.exceptions.ControlCommunicationException;
import remote.proxyClient.exceptions.DataCommunicationException;

public class ProxyClientConnect extends Thread {
	public static final String CMD_OPEN_DATA = "OPEN_DATA";
	public static final String CMD_FORWARD = "FORWARD";

	Socket appSocket;
	Socket controlSocket;
	BufferedReader controlIn;
	Socket dataSocket;
	String serverAddress;
	Integer serverPort;
	String id = "";
	/**
	 * Starts with no permits; run releases one once the id is known or startup fails.
	 */
	Semaphore mutex;
	Integer localport;

	public ProxyClientConnect(String serverAddress, Integer serverPort,
			Integer localPort) {
		this.localport = localPort;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		mutex = new Semaphore(0);
	}

	/**
	 * acquire waits for run's release, and the immediate release passes the permit on so every
	 * later caller gets through too. Because the method is synchronized, a second caller waits
	 * behind the first.
	 */
	public synchronized String getClientId() throws InterruptedException {
		if (id == null || id.equals("")) {
			mutex.acquire();
			mutex.release();
		}
		return id;
	}

	public void run() {
		try {
			controlSocket = new Socket(serverAddress, serverPort);
			controlIn = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
			String reply = openControlConnectionToTheServer(serverAddress, serverPort);
			// For example, a reply "OK<ID>7<ID/>" is stripped to "<ID>7<ID/>" by
			// fireControlCommand and gives id "7". A reply without the markers leaves id null.
			id = StringUtils.substringBetween(reply, "<ID>", "<ID/>");
			System.out.println("Control connection started. Id=" + id);
			mutex.release();
			// Each call serves one OPEN_DATA request, so requests are handled one after another
			// until an exception ends the loop.
			while (true)
				connectLocal(localport);

		} catch (Exception e) {
			// The id is reset and the permit released so that a caller blocked in getClientId
			// returns "" instead of waiting forever.
			this.id = "";
			mutex.release();
			System.out.println(e.getMessage());
			// An exception whose message is "socket closed", in any case, gets an information
			// dialog. Any other exception gets an error dialog and a printed stack trace.
			if ("socket closed".equalsIgnoreCase(e.getMessage()))
				JOptionPane
						.showMessageDialog(null, "Veza za daljinsko upravljanje prekinuta",
								"Info", JOptionPane.INFORMATION_MESSAGE);
			else {
				JOptionPane.showMessageDialog(null, e.getMessage(), "Err",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Sends CONTROL so the gate passes the socket to the control side, then CONNECT, and returns
	 * the CONNECT reply with its OK prefix removed. An ERR reply to either command throws.
	 */
	public String openControlConnectionToTheServer(String serverAddress,
			Integer serverPort) throws UnknownHostException, IOException,
			ControlCommunicationException {
		fireControlCommand("<CMD>CONTROL<CMD/>");
		return fireControlCommand("<CMD>CONNECT<CMD/>");
	}

	public void connectLocal(Integer localPort) throws IOException,
			ControlCommunicationException, DataCommunicationException,
			InterruptedException {
		// Blocks until run has set the id.
		String localId = getClientId();
		if (controlSocket != null && controlSocket.isConnected()) {
			DataOutputStream out = new DataOutputStream(controlSocket
					.getOutputStream());
			boolean passed = false;
			String command = "";
			String params = "";
			String toId = "";
			// wait until the server asks for a data channel; the reply goes back to the sender
			while (!passed) {
				String inText = controlIn.readLine();
				if (inText == null)
					throw new ControlCommunicationException(
							"control Socket nije otvoren");
				command = StringUtils.substringBetween(inText, "<CMD>", "<CMD/>");
				params = StringUtils.substringBetween(inText, "<PARAMS>",
						"<PARAMS/>");
				// StringUtils returns null when params is null, so a line without a PARAMS section
				// leaves toId and message null and is skipped.
				toId = StringUtils.substringBetween(params, "<FROMID>",
						"<FROMID/>");

				String message = StringUtils.substringBetween(params,
						"<MESSAGE>", "<MESSAGE/>");
				// toId keeps the FROMID of the line that carried OPEN_DATA, and it becomes the
				// TOID of the reply.
				if (message != null && message.equals(CMD_OPEN_DATA)) {
					passed = true;
				}
			}

			// Opens a new server connection per request. openDataConnectionToServer sends DATA and
			// then this client's id, which is what DataConnection expects before it stops reading.
			dataSocket = new Socket(serverAddress, serverPort);
			openDataConnectionToServer(id);
			// The local application must already be listening on localPort, or the Socket
			// constructor throws and ends run's loop.
			appSocket = new Socket("localhost", localPort);

			// One pump per direction, each given the two sockets in opposite order.
			ProxyClientThread clientThreadOut = new ProxyClientThread(
					appSocket, dataSocket);
			ProxyClientThread clientThreadIn = new ProxyClientThread(
					dataSocket, appSocket);
			clientThreadOut.start();
			clientThreadIn.start();
			// For example, local id "7" answering "9" sends
			// "<CMD>FORWARD<CMD/><PARAMS><FROMID>7<FROMID/><TOID>9<TOID/><MESSAGE>OK Opened data
			// channel<MESSAGE/><PARAMS/>".
			String output = "<CMD>" + CMD_FORWARD + "<CMD/>" + "<PARAMS>"
					+ "<FROMID>" + localId + "<FROMID/>" + "<TOID>" + toId
					+ "<TOID/>" + "<MESSAGE>" + "OK Opened data channel"
					+ "<MESSAGE/>" + "<PARAMS/>";
			out.writeBytes(output + "\n");

		} else {
			throw new ControlCommunicationException(
					"control Socket nije otvoren");
		}
	}

	/**
	 * Asks the server, over the control connection, to pair the data connections with ids id1 and
	 * id2, and returns the reply after its prefix.
	 */
	public String openTunnel(String id1, String id2) throws IOException,
			ControlCommunicationException {
		String tunnelOpener = "<CMD>OPEN_TUNNEL<CMD/>";
		tunnelOpener += "<PARAMS>" + "<ID1>" + id1 + "<ID1/>" + "<ID2>" + id2
				+ "<ID2/>" + "<PARAMS/>";
		return fireControlCommand(tunnelOpener);
	}

	public String openDataConnectionToServer(String id)
			throws DataCommunicationException, IOException {
		fireDataCommand("<CMD>DATA<CMD/>");
		return fireDataCommand("<ID>" + id + "<ID/>");
	}

	/**
	 * Writes one line and reads one reply from the shared controlIn. A reply beginning "ERR"
	 * throws with the rest of the line as its message, so "ERR Unknown command" gives " Unknown
	 * command". Any other reply loses its first two characters, the "OK" prefix.
	 */
	private String fireControlCommand(String controlString) throws IOException,
			ControlCommunicationException {
		if (controlSocket != null && controlSocket.isConnected()) {
			DataOutputStream out = new DataOutputStream(controlSocket
					.getOutputStream());
			out.writeBytes(controlString + "\n");
			String inText = controlIn.readLine();
			if (inText == null)
				throw new ControlCommunicationException(
						"control Socket nije otvoren");
			if (inText.startsWith("ERR")) {
				inText = inText.substring(3, inText.length());
				throw new ControlCommunicationException(inText);
			} else {
				return inText.substring(2, inText.length());
			}
		} else {
			throw new ControlCommunicationException(
					"control Socket nije otvoren");
		}
	}

	/**
	 * Same reply handling as fireControlCommand, but over dataSocket with a reader created for
	 * this call.
	 */
	private String fireDataCommand(String dataString)
			throws DataCommunicationException, IOException {
		if (dataSocket != null && dataSocket.isConnected()) {
			DataOutputStream out = new DataOutputStream(dataSocket
					.getOutputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					dataSocket.getInputStream()));
			out.writeBytes(dataString + "\n");
			String inText = in.readLine();
			if (inText == null)
				throw new DataCommunicationException(
						"data Socket nije otvoren");
			if (inText.startsWith("ERR")) {
				inText = inText.substring(3, inText.length());
				throw new DataCommunicationException(inText);
			} else {
				return inText.substring(2, inText.length());
			}
		} else {
			throw new DataCommunicationException(
					"data Socket nije otvoren");
		}
	}

	/**
	 * Closes whichever of the three sockets exist. Closing a socket that another thread is reading
	 * makes that read throw a SocketException.
	 */
	public void close() throws IOException{
		if(appSocket!=null)appSocket.close();
		if(controlSocket!=null)controlSocket.close();
		if(dataSocket!=null)dataSocket.close();
	}
}
