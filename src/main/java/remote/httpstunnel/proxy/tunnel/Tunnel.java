/*
 * Pairs two data connections. Construction registers the pair with TunnelManager, and bridge
 * starts two BridgeThread instances, one with the sockets in each order.
 */
package remote.httpstunnel.proxy.tunnel;

import remote.httpstunnel.proxy.data.DataConnection;

public class Tunnel {
	DataConnection first;
	DataConnection second;

	public Tunnel(DataConnection first, DataConnection second) {
		this.first = first;
		this.second = second;
		// Requires a TunnelManager to have been constructed, because getInstance returns the
		// stored static.
		TunnelManager.getInstance().addTunnel(this);
	}

	public void setFirstTunnelConnection(DataConnection firstTunneConnection) {
		this.first = firstTunneConnection;
	}

	public void setSecondTunnelConnection(DataConnection secondTunneConnection) {
		this.second = secondTunneConnection;
	}

	public boolean hasConnection(DataConnection dataConnection) {
		// Matches by equals, so first and second must both be non-null.
		if (first.equals(dataConnection) || second.equals(dataConnection))
			return true;
		return false;
	}

	public void bridge() {
		BridgeThread thread1 = new BridgeThread(first.getDataSocket(), second
				.getDataSocket());
		thread1.start();
		BridgeThread thread2 = new BridgeThread(second.getDataSocket(), first
				.getDataSocket());
		thread2.start();
	}
}
