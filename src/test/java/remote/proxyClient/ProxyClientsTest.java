package remote.proxyClient;

import static org.junit.Assert.assertEquals;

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
		String id = connect.getClientId();

		for (int i = 0; i < 2; i++) {
			int localPort = Relay.freePort();
			ProxyClientListen listen = new ProxyClientListen("localhost", Relay.port(), localPort, id);
			listen.setDaemon(true);
			listen.start();
			Socket app = Relay.connect(localPort);
			app.setSoTimeout(5000);
			app.getOutputStream().write(("request " + i + "\n").getBytes());
			assertEquals("request " + i,
					new BufferedReader(new InputStreamReader(app.getInputStream())).readLine());
			app.close();
		}
	}
}
