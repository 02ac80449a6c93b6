/*
 * Keeps the list of live control connections and hands out their ids. createAndAddConnection
 * starts a ControlConnection thread for each accepted socket, and connections remove themselves
 * when they close. The constructor sets the static instance, so one manager must exist before any
 * connection calls getInstance.
 */
package remote.httpstunnel.proxy.control;

import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class ControlConnectionManager {
	Vector<ControlConnection> controlConnections;
	public static ControlConnectionManager instance;
	private Semaphore mutex;
	/**
	 * The counter starts at 100000000 and is increased before each use, so the first id is
	 * "100000001".
	 */
	public Integer connectionNr = 100000000;

	public ControlConnectionManager() {
		this.controlConnections = new Vector<ControlConnection>();
		instance = this;
		mutex = new Semaphore(1);
	}

	public static ControlConnectionManager getInstance() {
		return instance;
	}

	public Vector<ControlConnection> getActiveConnections() {
		return controlConnections;
	}

	public synchronized void createAndAddConnection(Socket socket) {
		try {
			mutex.acquire();
			ControlConnection controlConnection = new ControlConnection(socket);
			// The thread starts before it is added to the list; both happen while the lock is
			// held.
			controlConnection.start();
			controlConnections.add(controlConnection);
			mutex.release();
		} catch (Exception e) {
		}
		
	}

	public synchronized void removeConnection(ControlConnection connection) {
		try {
			mutex.acquire();
			controlConnections.remove(connection);
			mutex.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public synchronized String getNewId(){
		this.connectionNr++;
		return String.valueOf(this.connectionNr);
	}
	/**
	 * Linear scan that returns the first match. Connections without an id hold "", so they never
	 * match a real id.
	 */
	public synchronized ControlConnection getControlConnection(String connectionId){
		Iterator<ControlConnection> iterator = this.controlConnections.iterator();
		while(iterator.hasNext()){
			ControlConnection object = iterator.next();
			if(object.getConnectionID().equals(connectionId)){
				return object;
			}
		}
		return null;
	}

}
