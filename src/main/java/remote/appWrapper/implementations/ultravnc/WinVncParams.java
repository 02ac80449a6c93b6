/*
 * Supplies the install, run and network settings for two UltraVNC executables. Index APP0 is the
 * server WinVnc.exe, which listens on appPort and takes no arguments; any other index is the
 * viewer, which connects to localhost on clientPort. Passwords and the proxy address and port
 * start from random or default values, are overridden from a pzwrapper.conf file in the app
 * directory, and are written back whenever one of their setters runs. setParameters fills the
 * UltraVNC template and writes ultravnc.ini, so it must run after the values it uses are final.
 */
package remote.appWrapper.implementations.ultravnc;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.regex.Matcher;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringUtils;

import remote.appWrapper.parameterTools.interfaces.AppParameters;
import remote.appWrapper.runTools.Utils;

/**
 * 
 * Klasa koja sadrzi parametre potrebne za uspesno instaliranje, unpackovanje i pokretanje aplikacije.
 *
 */

public class WinVncParams implements AppParameters {
	public static final Integer APP0 = 0;
	public static final Integer APP1 = 1;
	public static final String ADDRESS = "http://www.uvnc.eu/download/10961/UltraVNC_1.0.9.6.1.bins.zip";
	public static final String APP_NAME = "WinVnc.exe";
	public static final String APP_NAME1 = "vncviewer.exe";
	public static final Integer APP_PORT_LISTEN = 5900;
	public static final Integer APP_PORT_TO_CONNECT = 65217;
	public static final String REG_BASE = "HKEY_LOCAL_MACHINE\\SOFTWARE\\ORL\\WinVNC3\\";
	public static final String APP_LOCATION = "c:\\temp\\";
	public static final String APP_CONF_FILE = "ultravnc.ini";
	public static final String WRAPPER_CONF_FILE = "pzwrapper.conf";
	public static final String DEFAULT_PASSWORD = "default";		
	public static final String DEFAULT_SERVER_ADDRESS = "proxy.example";
	public static final Integer DEFAULT_SERVER_PORT = 65123;
	private static final SecureRandom RANDOM = new SecureRandom();
	
	private Integer clientPort = APP_PORT_TO_CONNECT;
	/**
	 * The viewer's connect port equals clientPort, so getAppPort(1) and this command line point at
	 * the same local port.
	 */
	private String  viewerParams = "-connect localhost::" + APP_PORT_TO_CONNECT + " -nostatus -autoscaling -noauto -256colors -shared " +
								   "-encoding ZRLE -compresslevel 4";
	private Integer appPort = APP_PORT_LISTEN;
	/**
	 * Eight random letters or digits, which stays within the eight-byte limit of the password
	 * encryption.
	 */
	private String  mainAppPassword = RandomStringUtils.random(8, 0, 0, true, true, null, RANDOM);
	private String  viewAppPassword = RandomStringUtils.random(8, 0, 0, true, true, null, RANDOM);
	private String  appLocation;
	private String proxyServerAddress = DEFAULT_SERVER_ADDRESS;
	private Integer proxyServerPort = DEFAULT_SERVER_PORT;


	/**
	 * File names are appended directly to appDirectory, so it must end with a path separator, as
	 * in "c:\\vnc\\".
	 */
	public WinVncParams(String appDirectory) throws Exception  {							   
		this.appLocation = appDirectory;
		fetchParameters(appLocation);
	}
	
	public static void main(String[] args) throws Exception {
		// Sample run: the constructor may create the conf file, each password setter rewrites it,
		// and setParameters writes ultravnc.ini with port 65344.
		WinVncParams p = new WinVncParams("c:\\vnc\\");
		p.setAppPort(65344);
		p.setPassword("abcabc");
		p.setViewPassword("abcabc1a");
		p.setParameters();		
	}

	@Override
	public void fetchParameters(String appLocation) throws Exception {
		File f = new File(appLocation + WRAPPER_CONF_FILE);
		// A missing file is created from the current random passwords and defaults, so later runs
		// reuse the same values.
		if (!f.exists()) {
			putParamsToConfFile(appLocation);			
		}
		else {
			String t = Utils.readFileAsString(appLocation + WRAPPER_CONF_FILE);
			
			// substringBetween returns null when a tag pair is absent; a missing or empty value
			// keeps the field's current value.
			String pwd = StringUtils.substringBetween(t, "<PWD>", "<PWD/>");
			String pwd1 = StringUtils.substringBetween(t, "<PWD1>", "<PWD1/>");
			String serverAddress = StringUtils.substringBetween(t, "<SERVER_ADDRESS>", "<SERVER_ADDRESS/>");
			String serverPort = StringUtils.substringBetween(t, "<SERVER_PORT>", "<SERVER_PORT/>");
			
			if (pwd != null && !pwd.equals(""))
				mainAppPassword = pwd;
			if (pwd1 != null && !pwd1.equals(""))
				viewAppPassword = pwd1;
				
			if (serverAddress != null && !serverAddress.equals(""))
				proxyServerAddress = serverAddress;
			
			// A non-numeric port makes parseInt throw, which propagates out of the constructor.
			if (serverPort != null && !serverPort.equals(""))
				proxyServerPort = Integer.parseInt(serverPort);
		}
	}

	/**
	 * Writes one tag pair per line, for example "<PWD>abc12345<PWD/>", in the same layout
	 * fetchParameters reads back.
	 */
	void putParamsToConfFile(String appLocation) throws IOException {
		String confFileContent;
		try {
			confFileContent = "<PWD>" + mainAppPassword 
				+ "<PWD/>\n<PWD1>" + viewAppPassword 
				+ "<PWD1/>\n<SERVER_ADDRESS>" + proxyServerAddress 
				+ "<SERVER_ADDRESS/>\n<SERVER_PORT>" + proxyServerPort.toString() 
				+ "<SERVER_PORT/>\n";
		} catch (Exception e) {
			// A null proxy port makes toString throw, and that failure surfaces as this
			// IOException.
			throw new IOException("Greska prilikom kripcije i upisivanja u conf file");
		}
		Utils.writeFileAsString(appLocation + WRAPPER_CONF_FILE, confFileContent);		
	}

	
	@Override
	public void setParameters() throws IOException {
		String newFileContent = UltraVncStatics.CONF;
		// Placeholders are matched as regular expressions; the path is quoted because backslashes
		// in a Windows path would otherwise be read as escapes in the replacement.
		newFileContent = newFileContent.replaceAll(UltraVncStatics.VNC_PATH, Matcher.quoteReplacement(appLocation));
		// getBytes uses the platform charset, so a non-ASCII character may take several bytes of
		// the eight allowed; a longer password makes this method throw IOException.
		newFileContent = newFileContent.replaceAll(UltraVncStatics.VNC_PASSWD, UltraVncPasswordGenerator.vncEncryptPasswd(mainAppPassword.getBytes()));
		newFileContent = newFileContent.replaceAll(UltraVncStatics.VNC_VIEW_PASSWD, UltraVncPasswordGenerator.vncEncryptPasswd(viewAppPassword.getBytes()));
		// appPort lives only in memory, so a port set by setAppPort reaches ultravnc.ini only when
		// this method runs afterwards.
		newFileContent = newFileContent.replaceAll(UltraVncStatics.VNC_PORT, appPort.toString());		
		Utils.writeFileAsString(appLocation + APP_CONF_FILE, newFileContent);
	}	
		
	@Override
	public String getAppExecutableName(Integer app) {
		// Compares Integer objects by reference against APP0; callers pass 0 or 1 as in the core
		// starters.
		if (app == APP0)
		  return APP_NAME;
		else return APP_NAME1;
	}

	@Override
	public String getAppLocation() {
		return appLocation;	
	}

	@Override
	public String getAppURL() {
		return ADDRESS;
	}

	@Override
	public String getLicense(String language) {
		if (language.equals("RS"))
			return "/remote/appWrapper/implementations/ultravnc/gui/resource/GPLHTML_RS.htm";
		else if (language.equals("EN"))
			return "/remote/appWrapper/implementations/ultravnc/gui/resource/GPLHTML_EN.htm";
		// Returns a classpath resource path for RS or EN, and null for any other language code.
		return null;
	}

	@Override
	public Integer getAppPort(Integer whichPort) {
		// APP0 gives the server listen port, 5900 unless changed; other values give the viewer's
		// port, 65217.
		if (whichPort == APP0)	return appPort;
		return clientPort;
	}

	@Override
	public void setAppPort(Integer port)  {
		// Not persisted to pzwrapper.conf, unlike the password and proxy setters.
		appPort = port;		
	}

	@Override
	public void setPassword(String password) {
		// The new value stays in memory even if the file write fails, since the error is only
		// printed.
		mainAppPassword = password;
		try {
			putParamsToConfFile(appLocation);
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	public void setViewPassword(String password) {
		viewAppPassword = password;
		try {
			putParamsToConfFile(appLocation);
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	
	@Override
	public void setAppLocation(String location) {
		// Does not reload the conf file; later writes of both files go to the new location.
		appLocation = location;	
	}


	@Override
	public void setProxyAddress(String proxyAdress) {
		proxyServerAddress = proxyAdress;	
		try {
			putParamsToConfFile(appLocation);
		} catch (IOException e) {			
			e.printStackTrace();
		}

	}


	@Override
	public String getProxyAddress() {		
		return proxyServerAddress;
	}


	@Override
	public void setProxyPort(Integer proxyPort) {
		proxyServerPort = proxyPort;
		try {
			putParamsToConfFile(appLocation);
		} catch (IOException e) {			
			e.printStackTrace();
		}	
	}


	@Override
	public Integer getProxyPort() {
		return proxyServerPort;
	}

	public String getMainAppPassword() {
		return mainAppPassword;
	}	

	public String getViewAppPassword() {
		return viewAppPassword;
	}	
	
	@Override
	public String getAppCommandLineParams(Integer whichApp) {		
		// The server starts with no arguments; any other index gets the viewer's connect options.
		if (whichApp == 0)
		  return "";
		else
		  return viewerParams;
	}
}
