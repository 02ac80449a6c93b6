package remote.httpstunnel.proxy.control.communication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Reader and writer of one control socket. writeBytes is called both by the
 * connection's own thread and by other connections forwarding to it, so it is
 * synchronized and two lines never interleave.
 */
public class StreamObject {
	private BufferedReader in;
	private DataOutputStream out;

	public StreamObject(Socket socket) throws IOException {
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = new DataOutputStream(socket.getOutputStream());
	}

	public String readLine() throws IOException {
		return in.readLine();
	}

	public synchronized void writeBytes(String text) throws IOException {
		out.writeBytes(text);
		out.flush();
	}
}
