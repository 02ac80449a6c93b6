/*
 * Keeps the registry of live data connections. The gate hands it sockets, each of which is wrapped
 * in a started DataConnection that later removes itself, and lookups find a connection by the id
 * it registered. All three methods are synchronized on the manager and also take the one-permit
 * semaphore.
 */
package remote.httpstunnel.proxy.data;

import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class DataConnectionManager {

	Vector<DataConnection> dataConnections = new Vector<DataConnection>();
	public static DataConnectionManager instance;
	private Semaphore mutex;

	public DataConnectionManager() {
		instance = this;
		mutex = new Semaphore(1);
	}

	public static DataConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Scans every entry and returns the last one whose id equals the argument, or null if none
	 * matches. Connections still waiting for their ID line have id "".
	 */
	public synchronized DataConnection getDataConnection(String id) {
		DataConnection dc = null;
		try {
			mutex.acquire();

			for (Iterator<DataConnection> iterator = dataConnections.iterator(); iterator
					.hasNext();) {
				DataConnection connection = iterator.next();
				if (connection.getConnectionId().equals(id))
					dc = connection;
			}
			mutex.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dc;
	}

	public synchronized void createAndAddConnection(Socket socket) {
		try {
			mutex.acquire();
			DataConnection dataConnection = new DataConnection(socket);
			// The thread starts before it is listed, but any removal it triggers waits on the
			// manager's lock until this add returns.
			dataConnection.start();
			dataConnections.add(dataConnection);
			mutex.release();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public synchronized void removeConnection(DataConnection connection) {
		try {
			mutex.acquire();
			dataConnections.remove(connection);
			mutex.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
