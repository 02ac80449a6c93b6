/*
 * Keeps the pool of active tunnels. Tunnels add themselves when constructed and are dropped by
 * naming any connection they contain.
 */
package remote.httpstunnel.proxy.tunnel;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import remote.httpstunnel.proxy.data.DataConnection;

public class TunnelManager {
	Vector<Tunnel> tunnelPool = new Vector<Tunnel>();

	Semaphore mutex = new Semaphore(1);

	private static TunnelManager instance;

	public TunnelManager() {
		// The latest manager constructed is the one getInstance returns.
		instance = this;
	}

	public synchronized void addTunnel(Tunnel tunnel) {
		try {
			mutex.acquire();
			tunnelPool.add(tunnel);
			mutex.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void removeTunnelOnConnection(
			DataConnection dataConnection) {
		try {
			mutex.acquire();
			Tunnel tunnel;
			for (Iterator<Tunnel> iterator = tunnelPool.iterator(); iterator.hasNext();) {
				tunnel = iterator.next();
				if (tunnel.hasConnection(dataConnection)) {
					// Removing through the iterator lets the scan continue, so every tunnel
					// holding the connection is dropped, not just the first.
					iterator.remove();
				}
			}
			mutex.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static TunnelManager getInstance() {
		return instance;
	}
}
