/*
 * Handles one client socket on its own thread. Each input line holds a command between <CMD> and
 * <CMD/> tags and optional <PARAMS> and <PARAMS/>; each line gets exactly one reply line. CONNECT
 * takes a new id from ControlConnectionManager. FORWARD writes a FORWARD command onto another
 * connection's stream, found by id. OPEN_TUNNEL bridges two data connections from
 * DataConnectionManager, and DISCONNECT_CONTROL ends the session. The connection removes itself
 * from the manager when the stream ends, on an IOException, or after saying bye.
 */
package remote.httpstunnel.proxy.control;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.lang.StringUtils;

import remote.httpstunnel.proxy.control.communication.StreamObject;
import remote.httpstunnel.proxy.data.DataConnection;
import remote.httpstunnel.proxy.data.DataConnectionManager;
import remote.httpstunnel.proxy.tunnel.Tunnel;

public class ControlConnection extends Thread {
	
	public static final String CMD_CONNECT = "CONNECT";
	public static final String CMD_PING= "PING";
	public static final String CMD_OPEN_TUNNEL = "OPEN_TUNNEL";
	public static final String CMD_GET_ID = "GET_ID"; //returns the id of calling client connection
	public static final String CMD_DISCONNECT_CONTROL = "DISCONNECT_CONTROL";
	public static final String CMD_FORWARD= "FORWARD";
	
	private static  ControlConnection instance;
	
	/**
	 * Stays empty until CONNECT succeeds. GET_ID and FORWARD treat empty as not connected.
	 */
	String connectionID = "";
	Socket controlSocket;
	private StreamObject stream;
	

	public ControlConnection(Socket controlSocket){
		this.controlSocket = controlSocket;
		instance= this;	 
	}
	
	
	@Override
	public void run(){
		 super.run();
		try {
			this.stream = new StreamObject(controlSocket);
			
			boolean finished = false;
			while( !finished ){
				  String input = stream.readLine();
				  String output= processInput( input );
				  // A null reply means the stream ended and processInput has already closed the
				  // connection.
				  if(output==null){
					  return;
				  }
				  
				  stream.writeBytes(output+"\n");
				  
				  // Only disconnect returns exactly "bye". The reply is written before the socket
				  // is closed so the client receives it.
				  if(output.equals("bye")){
					  removeConnection();
					  finished = true;
				  }
			  }

		} catch (IOException e) {
			e.printStackTrace();
			removeConnection();
		}
	}

	private String processInput(String input) {
		String output=null;
		if(input==null){
			removeConnection();
			return null;
		}
		// When the tags are missing, substringBetween gives null, so "PING" with no tags gets "ERR
		// Bad Command".
		String command = StringUtils.substringBetween(input, "<CMD>", "<CMD/>");
		if(command==null || command.length()==0){
			return "ERR Bad Command";
		}
		
		
		// Without PARAMS tags, params is null. The handlers' own substringBetween calls then give
		// null, so forward answers with its 'to id' error.
		String params = StringUtils.substringBetween(input, "<PARAMS>", "<PARAMS/>");
		if (command.equalsIgnoreCase(CMD_CONNECT)) {
			output = this.connect(params);
		} else if (command.equalsIgnoreCase(CMD_PING)) {
			output = "OK PONG";
		} else if (command.equalsIgnoreCase(CMD_GET_ID)) {
			output = connectionID==null || connectionID.length()==0 ? "ERR Not set" : connectionID;
		}else if (command.equalsIgnoreCase(CMD_OPEN_TUNNEL)) {
			output = this.openTunnel(params);
		}else if (command.equalsIgnoreCase(CMD_DISCONNECT_CONTROL)) {
			output = this.disconnect(params);
		}else if (command.equalsIgnoreCase(CMD_FORWARD)) {
			output = this.forward(params);
		}  
		
		else {
			output = "ERR Unknown command "+command;
		}
		
		return output;
	}
	
	private String forward(String params) {
		
		String toid = StringUtils.substringBetween(params, "<TOID>", "<TOID/>");
		String fromid = StringUtils.substringBetween(params, "<FROMID>", "<FROMID/>");
		String message = StringUtils.substringBetween(params, "<MESSAGE>", "<MESSAGE/>");
		
		if(toid==null || toid.equals("")){
			return "ERR 'to id' id not valid.";  
		}
		
		// The sender must give its own id, so one client cannot forward in another's name.
		if(fromid==null || fromid.equals("") || !fromid.equals(connectionID)){
			return "ERR  'from id' id not valid.";  
		}
		
		if(message==null || message.equals("")){
			return "ERR  'message' can not be null";    
		}
		ControlConnection controlConnection = ControlConnectionManager.getInstance().getControlConnection(toid);
		if(controlConnection==null){
			return "ERR remote client control connection does not exist";
		}
		StreamObject so = controlConnection.getStreamObject();
		// The target receives the sender's whole params, including TOID, FROMID and MESSAGE,
		// wrapped in a FORWARD command. This write happens on the sender's thread.
		String command = "<CMD>FORWARD<CMD/><PARAMS>"+params+"<PARAMS/>";
		
		String output = "OK Forwarded.";
		try {
			so.writeBytes(command+"\n");
		} catch (IOException e) {
			output = "ERR Error while sending command to remote user.";
			e.printStackTrace();
		}
		
		
		return output;
	}

	private String disconnect(String params) {
		return "bye";
	}

	private void removeConnection() {
		try {
			controlSocket.close();
			ControlConnectionManager.getInstance().removeConnection(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String openTunnel(String params) {
		String id1 = StringUtils.substringBetween(params, "<ID1>", "<ID1/>");
		String id2 = StringUtils.substringBetween(params, "<ID2>", "<ID2/>");
		
		DataConnection dc1 = DataConnectionManager.getInstance().getDataConnection(id1);
		DataConnection dc2 = DataConnectionManager.getInstance().getDataConnection(id2);
		if(dc1==null || dc2==null){
			return "ERR user data connection not available";
		}
		Tunnel tunnel = new Tunnel(dc1, dc2);
		tunnel.bridge();
		
		// For example, ID1 "a" and ID2 "b" give "OK a:b bridged.".
		return "OK "+id1+":"+id2+" bridged.";
	}

	private String connect(String params) {
		// A second CONNECT on the same socket keeps the first id.
		if(connectionID!=null && connectionID.length()>0){
			return "ERR Already connected";
		}
		connectionID = ControlConnectionManager.getInstance().getNewId();
		
		
		return "OK <ID>"+connectionID+"<ID/>";
	}


	public String getConnectionID() {
		return connectionID;
	}


	public StreamObject getStreamObject() {
		return stream;
	}
	
	
}
