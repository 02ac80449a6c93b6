/*
 * Connects to a remote partner. A proxy listener is started on the configured proxy for app port 1
 * and the given remote id. Only after it reports a non-empty client id is app 1 launched from the
 * app location with its command-line parameters. Any failure in the constructor closes the
 * listener before the exception is rethrown.
 */
package remote.appWrapper.core;

import java.io.IOException;

import remote.appWrapper.AppWrapperLang;
import remote.appWrapper.parameterTools.interfaces.AppParameters;
import remote.appWrapper.runTools.ProcessUtils;
import remote.proxyClient.proxyClientCore.ProxyClientListen;

public class WrapperStarterConnect 
{

	private ProxyClientListen proxyClientListen;
	AppParameters params;
	
	public WrapperStarterConnect(AppParameters params, String remoteId) throws InterruptedException, IOException
	{
		try
		{
			this.params = params;
			proxyClientListen = new ProxyClientListen(params.getProxyAddress(), params.getProxyPort(), params.getAppPort(1), remoteId);
			proxyClientListen.start();
			String id = proxyClientListen.getClientId(); 
			// An empty id is treated as a failed proxy connection and reported with message E1.
			if (id.equals(""))
				throw new InterruptedException(AppWrapperLang.getText("E1"));
			
			ProcessUtils.runProcess(params.getAppLocation(), params.getAppExecutableName(1), params.getAppCommandLineParams(1));			
		} catch (InterruptedException e) {		
			stopWrapperConnect();
			throw e;
		} catch (IOException e) {
			stopWrapperConnect();
			throw e;
		}
	}
		
	public void stopWrapperConnect()
	{
		// The null check covers the case where the ProxyClientListen constructor threw before the
		// field was set; close errors are only printed.
		if (proxyClientListen != null) try {proxyClientListen.close();} catch (IOException e) { e.printStackTrace();}
	}
	
	
}
