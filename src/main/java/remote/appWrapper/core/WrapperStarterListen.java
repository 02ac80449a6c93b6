/*
 * Prepares this machine to be controlled. App 0 is downloaded, unpacked and started first, and
 * then a proxy connector is opened toward the proxy address and port for app port 0. getClientId
 * exposes the client id the connector reports. stopProxyClient closes the connector and ends the
 * app 0 process.
 */
package remote.appWrapper.core;

import java.io.IOException;

import javax.swing.JPanel;

import remote.appWrapper.AppWrapperLang;
import remote.appWrapper.parameterTools.interfaces.AppParameters;
import remote.appWrapper.runTools.AppStarter;
import remote.appWrapper.runTools.ProcessUtils;
import remote.proxyClient.proxyClientCore.ProxyClientConnect;

public class WrapperStarterListen 
{
	private ProxyClientConnect clientConnect;
	private AppParameters parameters;
	
	public WrapperStarterListen(AppParameters params, JPanel parent) throws IOException, InterruptedException
	{
		parameters = params;		
		
		AppStarter s = new AppStarter(parent, params, 0);
		s.downloadUnpackRun();
		startProxyClient(params.getProxyAddress(), params.getProxyPort(), params);
	}
	
	private void startProxyClient(String servAddress, Integer servPort, AppParameters params) throws InterruptedException, IOException
	{
		clientConnect = new ProxyClientConnect(servAddress, servPort, params.getAppPort(0));
		clientConnect.start();
		String id = clientConnect.getClientId(); 
		// On an empty id, both the connector and the already started app 0 process are stopped
		// before E1 is thrown, so nothing is left running.
		if (id.equals("")) {
			stopProxyClient();
			throw new InterruptedException(AppWrapperLang.getText("E1"));
		}
	}
		
	/**
	 * Ends the app 0 process even when the connector was never created.
	 */
	public void stopProxyClient() throws IOException {
		if (clientConnect != null)
			clientConnect.close();
		ProcessUtils.endProcess(parameters.getAppExecutableName(0));
	}

	
	public String getClientId() throws InterruptedException {
		return clientConnect.getClientId();
	}
	
	
}
