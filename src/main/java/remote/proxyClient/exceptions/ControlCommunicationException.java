/*
 * Checked exception for failures on the client's control connection to the proxy.
 */
package remote.proxyClient.exceptions;

public class ControlCommunicationException extends Exception{
	public ControlCommunicationException() {
	}
	public ControlCommunicationException(String message){
		super(message);
	}
}
