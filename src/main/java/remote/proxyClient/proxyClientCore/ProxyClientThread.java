package remote.proxyClient.proxyClientCore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.Semaphore;

public class ProxyClientThread extends Thread {
	/*************************************************************
	 * CLASS:ProxyClientThread PURPOSE:Descendant of Thread class which handles
	 * the continuous streaming of data between the incoming and outgoing
	 * sockets. INPUT:Socket instances for incoming and outgoing OUTPUT:NONE
	 *************************************************************/
	Socket incoming;
	Socket outgoing;
	Semaphore finished  = null;

	/*
	 * Basic constructor which sets up instance variables
	 */
	protected ProxyClientThread(Socket in, Socket out) {
		incoming = in;
		outgoing = out;
	}
	/**
	 * `finished` is released once when this direction ends.
	 */
	ProxyClientThread(Socket in, Socket out, Semaphore finished) {
		this.finished = finished;
		incoming = in;
		outgoing = out;
	}

	@Override
	public void run() {
		/* Setup a buffer to pass the data through */
		byte[] buffer = new byte[102600];
		int numberRead = 0;

		try {
			/* setup the streams the thread will use */
			OutputStream toClient = outgoing.getOutputStream();
			InputStream fromClient = incoming.getInputStream();

			/*
			 * This will loop and continue to transfer data unless an exception
			 * occurs such as one of the sockets being closed
			 */
			while (true) {
				numberRead = fromClient.read(buffer,0,102400);
				System.out.println("read " + numberRead);
				// End of stream closes both sockets, so the opposite pump's blocking read fails
				// and that thread exits too.
				if (numberRead == -1) {
					incoming.close();
					outgoing.close();
					if (finished != null) {
						finished.release(1);
					}
				}

				// After the sockets close, this write throws, and the catch ends the loop.
				toClient.write(buffer, 0, numberRead);
			}

		} catch (IOException | IndexOutOfBoundsException e) {
			// Most likely some kind of connection issue. Unless end of stream
			// has already done it, close both sockets as it does, and finish
			if (numberRead != -1) {
				try {
					incoming.close();
					outgoing.close();
				} catch (IOException e1) {
				}
				if (finished != null) {
					finished.release(1);
				}
			}
			return;
		}

	}

}
