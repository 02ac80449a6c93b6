/*
 * Tests the two proxy clients, first through the real relay and then against a ServerSocket that
 * plays the relay line by line. ProxyClientConnect registers and opens one data connection to its
 * local service for each OPEN_DATA forwarded to it; ProxyClientListen waits for a local app,
 * forwards OPEN_DATA to the partner id, and after the answer opens its own data connection. The
 * scripted tests fix the exact lines each client sends and must accept.
 */
package remote.proxyClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import remote.Relay;
import remote.proxyClient.proxyClientCore.ProxyClientConnect;
import remote.proxyClient.proxyClientCore.ProxyClientListen;

public class ProxyClientsTest {

	@Test
	public void listenPortReachesTheConnectSidesServiceThroughTheRelayForEveryRequest() throws Exception {
		// The echo server stands in for the service behind the connect side; it serves one
		// connection at a time until end of stream.
		final ServerSocket echo = new ServerSocket(0);
		Thread echoThread = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket socket = echo.accept();
						InputStream in = socket.getInputStream();
						OutputStream out = socket.getOutputStream();
						int b;
						while ((b = in.read()) != -1)
							out.write(b);
						socket.close();
					}
				} catch (Exception e) {
				}
			}
		};
		echoThread.setDaemon(true);
		echoThread.start();

		ProxyClientConnect connect = new ProxyClientConnect("localhost", Relay.port(), echo.getLocalPort());
		connect.setDaemon(true);
		connect.start();
		// This id is what each listen side names as its partner.
		String id = connect.getClientId();

		// Two rounds with a new listener each show that the connect side serves more than one
		// request.
		for (int i = 0; i < 2; i++) {
			int localPort = Relay.freePort();
			ProxyClientListen listen = new ProxyClientListen("localhost", Relay.port(), localPort, id);
			listen.setDaemon(true);
			listen.start();
			Socket app = Relay.connect(localPort);
			BufferedReader appIn = lines(app);
			app.getOutputStream().write(("request " + i + "\n").getBytes());
			assertEquals("request " + i, appIn.readLine());
			// Round 1 ends with an abort, round 0 with a normal close; the listener must stop in
			// both cases.
			if (i == 1)
				app.setSoLinger(true, 0); // a reset, not an end of stream
			app.close();
			listen.join(5000);
			// join waits at most 5 s, so a listener that never ends fails here instead of hanging.
			assertFalse(listen.isAlive());
		}
	}

	private static BufferedReader lines(Socket socket) throws Exception {
		// A 5 s timeout turns a missing line into a test failure.
		socket.setSoTimeout(5000);
		return new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	/** Plays the relay's part on a client's control connection until it has the id 100000001. */
	private static BufferedReader register(Socket control) throws Exception {
		BufferedReader in = lines(control);
		// The client must send the gate command first, then CONNECT, each answered before the
		// next.
		assertEquals("<CMD>CONTROL<CMD/>", in.readLine());
		control.getOutputStream().write("OK\n".getBytes());
		assertEquals("<CMD>CONNECT<CMD/>", in.readLine());
		control.getOutputStream().write("OK <ID>100000001<ID/>\n".getBytes());
		return in;
	}

	@Test
	public void connectSideAnswersRequestsThatArriveTogetherAndEndsWhenTheRelayCloses() throws Exception {
		// A plain ServerSocket plays the relay so the test decides every line; accept also times
		// out after 5 s.
		ServerSocket relay = new ServerSocket(0);
		relay.setSoTimeout(5000);
		ServerSocket service = new ServerSocket(0);
		ProxyClientConnect connect = new ProxyClientConnect("localhost", relay.getLocalPort(), service.getLocalPort());
		connect.setDaemon(true);
		connect.start();
		Socket control = relay.accept();
		BufferedReader in = register(control);
		String request = "<CMD>FORWARD<CMD/><PARAMS><TOID>100000001<TOID/><FROMID>100000002<FROMID/>"
				+ "<MESSAGE>OPEN_DATA<MESSAGE/><PARAMS/>\n";
		// Both requests go out in one write, so the connect side must handle two lines that arrive
		// in a single read.
		control.getOutputStream().write((request + request).getBytes());
		for (int i = 0; i < 2; i++) {
			// Each request gets its own data connection, which sends DATA and then the client's
			// id, each acknowledged with OK, before the result is reported on the control
			// connection.
			Socket data = relay.accept();
			BufferedReader dataIn = lines(data);
			assertEquals("<CMD>DATA<CMD/>", dataIn.readLine());
			data.getOutputStream().write("OK\n".getBytes());
			assertEquals("<ID>100000001<ID/>", dataIn.readLine());
			data.getOutputStream().write("OK\n".getBytes());
			assertTrue(in.readLine().contains("<MESSAGE>OK Opened data channel<MESSAGE/>"));
		}
		// Closing the control socket must end the connect thread.
		control.close();
		connect.join(5000);
		assertFalse(connect.isAlive());
	}

	@Test
	public void listenSideReadsThePartnersAnswerThatArrivesWithTheForwardReply() throws Exception {
		ServerSocket relay = new ServerSocket(0);
		relay.setSoTimeout(5000);
		int localPort = Relay.freePort();
		ProxyClientListen listen = new ProxyClientListen("localhost", relay.getLocalPort(), localPort, "100000002");
		listen.setDaemon(true);
		listen.start();
		Socket control = relay.accept();
		BufferedReader in = register(control);
		// Connecting a local app is what makes the listen side send OPEN_DATA.
		Relay.connect(localPort);
		assertTrue(in.readLine().contains("<MESSAGE>OPEN_DATA<MESSAGE/>"));
		// The forward reply and the partner's answer come in one write, so the listener must keep
		// the second line it has already read past "OK Forwarded.".
		control.getOutputStream().write(("OK Forwarded.\n<CMD>FORWARD<CMD/><PARAMS><FROMID>100000002<FROMID/>"
				+ "<TOID>100000001<TOID/><MESSAGE>OK Opened data channel<MESSAGE/><PARAMS/>\n").getBytes());
		// Only after the partner's answer does the listener open its data connection.
		assertEquals("<CMD>DATA<CMD/>", lines(relay.accept()).readLine());
	}
}
