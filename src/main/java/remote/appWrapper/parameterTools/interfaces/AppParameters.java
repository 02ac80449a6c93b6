/*
 * Contract for one application's configuration: fetchParameters loads settings from a config path
 * and setParameters writes them back. The other methods give the executable name, command line and
 * port for each internal application index, along with the install folder, download URL, license
 * text and proxy settings.
 */
package remote.appWrapper.parameterTools.interfaces;

import java.io.IOException;

public interface AppParameters {
	/**
	 * Language codes passed to getLicense.
	 */
	public static String LANGUAGE_EN = "EN";
	public static String LANGUAGE_RS = "RS";

	public void fetchParameters(String configPath) throws Exception;

	public void setParameters() throws IOException;

	public String getAppExecutableName(Integer internalApp);

	public String getAppCommandLineParams(Integer internalApp);

	public String getAppLocation();

	public void setAppLocation(String appLocation);

	public String getAppURL();

	public String getLicense(String language);

	public Integer getAppPort(Integer internalApp);

	public void setAppPort(Integer port);

	public void setPassword(String password);

	public void setProxyAddress(String address);

	public String getProxyAddress();

	public void setProxyPort(Integer port);

	public Integer getProxyPort();

}
