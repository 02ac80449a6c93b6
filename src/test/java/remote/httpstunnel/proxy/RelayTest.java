/*
 * Exercises the relay through Relay connections: the control commands with their error replies,
 * the gate's reply to an unknown first command, FORWARD between two registered control
 * connections, and OPEN_TUNNEL joining two data connections. connect() registers a control
 * connection and returns its nine-digit id, which the FORWARD tests use as TOID and FROMID.
 */
package remote.httpstunnel.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import remote.Relay;

public class RelayTest {

	private static String connect(Relay control) throws Exception {
		String reply = control.ask("<CMD>CONNECT<CMD/>");
		// The reply must be "OK " followed by exactly nine digits inside the ID tags; the digits
		// are then cut out.
		assertTrue(reply, reply.matches("OK <ID>\\d{9}<ID/>"));
		return StringUtils.substringBetween(reply, "<ID>", "<ID/>");
	}

	@Test
	public void controlConnectionGivesAnIdAndAnswersItsCommands() throws Exception {
		Relay control = new Relay("CONTROL");
		// Before CONNECT the connection has no id, so GET_ID fails.
		assertEquals("ERR Not set", control.ask("<CMD>GET_ID<CMD/>"));
		String id = connect(control);
		assertEquals("ERR Already connected", control.ask("<CMD>CONNECT<CMD/>"));
		assertEquals("OK PONG", control.ask("<CMD>PING<CMD/>"));
		assertEquals(id, control.ask("<CMD>GET_ID<CMD/>"));
		// An unknown command name is echoed in the error, while a line with no command tags gets
		// another error.
		assertEquals("ERR Unknown command NOPE", control.ask("<CMD>NOPE<CMD/>"));
		assertEquals("ERR Bad Command", control.ask("no command"));
		assertEquals("bye", control.ask("<CMD>DISCONNECT_CONTROL<CMD/>"));
		// DISCONNECT_CONTROL closes the connection after "bye", so the read ends with null rather
		// than the 5 s timeout.
		assertNull(control.in.readLine());
	}

	@Test
	public void gateRefusesAnUnknownConnectionKind() throws Exception {
		// With a null gate command, WHAT is the very first line the gate sees.
		assertEquals("ERR Unknown command", new Relay(null).ask("<CMD>WHAT<CMD/>"));
	}

	@Test
	public void forwardReachesAKnownClientOnly() throws Exception {
		Relay from = new Relay("CONTROL");
		Relay to = new Relay("CONTROL");
		String fromId = connect(from);
		String toId = connect(to);
		String params = "<TOID>" + toId + "<TOID/><FROMID>" + fromId + "<FROMID/><MESSAGE>OPEN_DATA<MESSAGE/>";
		// The sender is answered "OK Forwarded." and the recipient receives the whole command line
		// unchanged.
		assertEquals("OK Forwarded.", from.ask("<CMD>FORWARD<CMD/><PARAMS>" + params + "<PARAMS/>"));
		assertEquals("<CMD>FORWARD<CMD/><PARAMS>" + params + "<PARAMS/>", to.in.readLine());

		// 999999999 is well formed but registered to no one.
		assertEquals("ERR remote client control connection does not exist",
				from.ask("<CMD>FORWARD<CMD/><PARAMS><TOID>999999999<TOID/><FROMID>" + fromId
						+ "<FROMID/><MESSAGE>OPEN_DATA<MESSAGE/><PARAMS/>"));
		// The error texts, with their double spaces, must match exactly.
		assertEquals("ERR 'to id' id not valid.",
				from.ask("<CMD>FORWARD<CMD/><PARAMS><FROMID>" + fromId + "<FROMID/><MESSAGE>x<MESSAGE/><PARAMS/>"));
		assertEquals("ERR  'from id' id not valid.",
				from.ask("<CMD>FORWARD<CMD/><PARAMS><TOID>" + toId + "<TOID/><MESSAGE>x<MESSAGE/><PARAMS/>"));
		// A registered id that is not the sender's own is still refused as the from id.
		assertEquals("ERR  'from id' id not valid.",
				from.ask("<CMD>FORWARD<CMD/><PARAMS><TOID>" + fromId + "<TOID/><FROMID>" + toId + "<FROMID/><MESSAGE>x<MESSAGE/><PARAMS/>"));
		assertEquals("ERR  'message' can not be null",
				from.ask("<CMD>FORWARD<CMD/><PARAMS><TOID>" + toId + "<TOID/><FROMID>" + fromId + "<FROMID/><PARAMS/>"));
	}

	@Test
	public void openTunnelCarriesBytesBothWaysUntilOneSideCloses() throws Exception {
		Relay control = new Relay("CONTROL");
		Relay first = new Relay("DATA");
		Relay second = new Relay("DATA");
		// A data connection rejects any line before it has named itself.
		assertEquals("ERR Bad command (You are in data mode)", first.ask("hello"));
		// Data connections choose their own ids, here free text.
		assertEquals("OK", first.ask("<ID>tunnel-1<ID/>"));
		assertEquals("OK", second.ask("<ID>tunnel-2<ID/>"));
		// One unknown id fails the whole OPEN_TUNNEL request.
		assertEquals("ERR user data connection not available",
				control.ask("<CMD>OPEN_TUNNEL<CMD/><PARAMS><ID1>tunnel-1<ID1/><ID2>unknown<ID2/><PARAMS/>"));
		assertEquals("OK tunnel-1:tunnel-2 bridged.",
				control.ask("<CMD>OPEN_TUNNEL<CMD/><PARAMS><ID1>tunnel-1<ID1/><ID2>tunnel-2<ID2/><PARAMS/>"));

		// Once bridged, bytes pass unchanged in both directions.
		first.out.write("to second\n".getBytes());
		assertEquals("to second", second.in.readLine());
		second.out.write("to first\n".getBytes());
		assertEquals("to first", first.in.readLine());
		first.socket.close();
		// Closing one side ends the other side's stream too.
		assertNull(second.in.readLine());
	}
}
