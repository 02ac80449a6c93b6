/*
 * Runs one client side of a relayed tunnel on its own thread. It opens a control connection to the
 * server to get an ID, then waits for a single application connection on a local port. It asks the
 * server to have the remote peer open a data connection, opens its own, and has the server join
 * the two. Two ProxyClientThread copiers then move bytes in each direction, and everything is
 * closed once either copier releases the shared semaphore. getClientId blocks callers until run
 * has set the ID or failed, and all control replies are read in order through the one controlIn
 * reader.
 */
package remote.proxyClient.proxyClientCore;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

import remote.proxyClient.exceptions.ControlCommunicationException;
import remote.proxyClient.exceptions.DataCommunicationException;

public class ProxyClientListen extends Thread {
	ServerSocket appSocket;
	Socket listeningSocket;
	Socket controlSocket;
	BufferedReader controlIn;
	Socket dataSocket;
	String serverAddress;
	Integer serverPort;
	/**
	 * Starts empty, so getClientId waits for run instead of returning at once.
	 */
	String id = "";
	
	/**
	 * Starts with no permits; run adds exactly one, after success or after failure.
	 */
	Semaphore mutex;
	String remoteId;
	Integer localport;

	public ProxyClientListen(String serverAddress, Integer serverPort,
			Integer localport, String remoteId) {

		this.localport = localport;
		this.remoteId = remoteId;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		mutex = new Semaphore(0);
	}
	
	public synchronized String getClientId() throws InterruptedException{
		// Once run has stored a non-empty ID, callers return without touching the semaphore.
		if(id != null && !id.equals("")){
			return id;
		}
		// run() releases one permit on success and one on failure. Each caller that takes it puts
		// it back, so every caller, now or later, is woken. The method is synchronized, so others
		// queue behind it.
		mutex.acquire(1);
		mutex.release(1);
		return id;
	}
	@Override
	public void run(){
		try {
			// najpre se otvara control konekcija.
			controlSocket = new Socket(serverAddress, serverPort);
			// Kept as a field so fireControlCommand and requestRemoteDataConnectionOpen read
			// replies from the same buffered stream.
			controlIn = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
			String reply = openControlConnectionToTheServer(serverAddress, serverPort);
			// StringUtils returns null when the reply lacks the tags, and getClientId then passes
			// that null through after its permit wait.
			id = StringUtils.substringBetween(reply, "<ID>", "<ID/>");

			System.out.println("Control connection started. Id=" + id);
			// Released before listenLocal, which itself calls getClientId; if id were null, that
			// call would otherwise wait forever.
			mutex.release(1);
			listenLocal(localport, remoteId);
			

		}catch (Exception e) {
			// Clears the ID so waiting callers of getClientId receive an empty string on failure.
			id = "";
			mutex.release(1);
			System.out.println(e.getMessage());
			e.printStackTrace();
			
			try {
				close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			JOptionPane.showMessageDialog(null, e.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
		}
		super.run();
	}
	public void listenLocal(Integer localPort, String remoteId)
			throws UnknownHostException, IOException,
			ControlCommunicationException, DataCommunicationException, InterruptedException {
		String localId = getClientId();
		Semaphore finished = new Semaphore(0);

		appSocket = new ServerSocket(localPort);
		System.out.println("Client started, listening to port: " + localPort);

		// Only one application connection is accepted per instance.
		listeningSocket = appSocket.accept();
		
		
		// sad treba zatraziti od servera da otvori data konekciju
		String response = requestRemoteDataConnectionOpen(remoteId);
		// This reply is the raw extra line from controlIn, not passed through fireControlCommand,
		// so it still carries its prefix and is checked for ERR here.
		if (response.startsWith("ERR")) {
			throw new DataCommunicationException(
					"Remote racunar nije mogao da startuje data konekciju. "
							+ response);
		}
		
		// sad kad local ne ceka vise konekciju aplikacije sad ostvari i data
		// koenkicju sa serverom.
		dataSocket = new Socket(serverAddress, serverPort);
		// Uses the id field, the same value as localId above.
		openDataConnectionToServer(id);
		// sad se na serveru dve data konekcije prespoje.
		response = openTunnel(localId, remoteId);
		if (response.startsWith("ERR")) {
			throw new ControlCommunicationException(
					"Greska prilikom prespajanja konekcija na serveru. "
							+ response);
		}
		
		
		ProxyClientThread clientThreadOut = new ProxyClientThread(
				listeningSocket, dataSocket, finished);
		ProxyClientThread clientThreadIn = new ProxyClientThread(dataSocket,
				listeningSocket, finished);
		clientThreadOut.start();
		clientThreadIn.start();
		// One permit is enough: close then shuts all sockets, which makes the other copier's read
		// fail so it ends too.
		finished.acquire();
		
		close();
	}

	
	
	public String openControlConnectionToTheServer(String serverAddress,
			Integer serverPort) throws UnknownHostException, IOException, ControlCommunicationException {

		fireControlCommand("<CMD>CONTROL<CMD/>");

		return fireControlCommand("<CMD>CONNECT<CMD/>");
	}
	public String requestRemoteDataConnectionOpen(String id) throws IOException, ControlCommunicationException, InterruptedException {
		String localId = getClientId();

		fireControlCommand("<CMD>FORWARD<CMD/><PARAMS><TOID>"+id+"<TOID/><FROMID>"+localId+"<FROMID/><MESSAGE>OPEN_DATA<MESSAGE/><PARAMS/>");
		
		
		
		return controlIn.readLine();
		
	}

	public String openTunnel(String id1, String id2) throws IOException, ControlCommunicationException {
		return fireControlCommand("<CMD>OPEN_TUNNEL<CMD/><PARAMS><ID1>"+id1+"<ID1/><ID2>"+id2+"<ID2/><PARAMS/>");
	}
	public String openDataConnectionToServer(String id) throws DataCommunicationException, IOException {
		fireDataCommand("<CMD>DATA<CMD/>");
		return fireDataCommand("<ID>"+id+"<ID/>");
	}
	
	
	
	
	/**
	 * Writes one command line and reads one reply line. A reply starting with ERR throws with
	 * those three characters removed, so "ERRbusy" throws "busy". Any other reply has its first
	 * two characters removed before it is returned.
	 */
	private String fireControlCommand(String controlString) throws IOException, ControlCommunicationException {
		if(controlSocket == null || !controlSocket.isConnected()){
			throw new ControlCommunicationException("control Socket nije otvoren");
		}
		
		DataOutputStream out = new DataOutputStream(
				controlSocket.getOutputStream());
		out.writeBytes(controlString + "\n");

		String inText = controlIn.readLine();
		if(inText == null){
			throw new ControlCommunicationException("control Socket nije otvoren");
		}
		if(inText.startsWith("ERR")){
			inText = inText.substring(3, inText.length());
			throw new ControlCommunicationException(inText);
		}
		return inText.substring(2, inText.length());
	}
	
	private String fireDataCommand(String dataString) throws DataCommunicationException, IOException {
		if(dataSocket == null || !dataSocket.isConnected()){
			throw new DataCommunicationException("data Socket nije otvoren");
		}
		
		DataOutputStream out = new DataOutputStream(
				dataSocket.getOutputStream());
		// A new reader wraps the data stream on each call.
		BufferedReader in = new BufferedReader(new InputStreamReader(
				dataSocket.getInputStream()));
		
		out.writeBytes(dataString + "\n");

		String inText = in.readLine();
		if(inText == null){
			throw new DataCommunicationException("data Socket nije otvoren");
		}
		if(inText.startsWith("ERR")){
			inText = inText.substring(3, inText.length());
			throw new DataCommunicationException(inText);
		}
		return inText.substring(2, inText.length());
	}
	
	
	/**
	 * Closing the sockets also unblocks a pending accept and the copiers' blocking reads.
	 */
	public void close() throws IOException{
		if(appSocket!=null){
			appSocket.close();
		}
		if(controlSocket!=null){
			controlSocket.close();
		}
		if(dataSocket!=null){
			dataSocket.close();
		}
		if(listeningSocket!=null){
			listeningSocket.close();
		}
	}
	
}
