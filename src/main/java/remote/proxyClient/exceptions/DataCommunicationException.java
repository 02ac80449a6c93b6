/*
 * Checked exception for failures on the client's data connection to the proxy.
 */
package remote.proxyClient.exceptions;

public class DataCommunicationException extends Exception{
	public DataCommunicationException() {
	}
	public DataCommunicationException(String message){
		super(message);
	}
}
