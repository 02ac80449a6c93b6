/*
 * Downloads, starts or stops an external Windows application, asking the user at each step through
 * Swing dialogs. The constructor reads the install folder, executable, URL and command line from
 * AppParameters and first kills any copy still running. After that, downloadUnpackRun chooses a
 * path from whether the executable exists and whether it is running. ProcessUtils does the process
 * work and Utils unpacks the downloaded archive.
 */
package remote.appWrapper.runTools;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import remote.appWrapper.AppWrapperLang;
import remote.appWrapper.parameterTools.interfaces.AppParameters;
import remote.appWrapper.runTools.appStarter.LicenseShow;

public class AppStarter {

	private String folder;
	private File dir;
	private JPanel parent;
	private String appName;
	private String appUrl;
	/**
	 * Holds the most recently constructed starter and is returned by getInstance.
	 */
	private static AppStarter instance;
	private String appCmdParams;
	AppParameters parameters;

	public AppStarter(JPanel parent, AppParameters parameters, Integer app) {
		instance = this;
		this.parent = parent;
		this.folder = parameters.getAppLocation();
		this.appName = parameters.getAppExecutableName(app);
		this.appUrl = parameters.getAppURL();
		this.appCmdParams = parameters.getAppCommandLineParams(app);
		this.parameters = parameters;
		// The folder is joined directly with appName, so getAppLocation must end with a path
		// separator.
		dir = new File(folder);

		//end process if it is running from previous run
		try {
			// If the process is still alive after every kill attempt, endProcess throws; the
			// exception is printed and construction carries on.
			ProcessUtils.endProcess(parameters.getAppExecutableName(app));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when the user declines the download. Every other path returns true, even
	 * when nothing was started or stopped.
	 */
	public boolean downloadUnpackRun() throws IOException, InterruptedException {
		File file = new File(folder + appName);
		String[] option = new String[2];
		option[0] = AppWrapperLang.getText("P3");
		option[1] = AppWrapperLang.getText("P4");

		int choosenOption = 0;
		// Dialog result 0 is the first option, option[0]. Closing the dialog returns -1, which
		// counts as declining.
		if (!file.exists()) {
			choosenOption = JOptionPane.showOptionDialog(parent,
					AppWrapperLang.getText("E2"), "Remote",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, option, option[0]);
			if (choosenOption != 0)
				return false;
			// The license is always shown in the RS language before the download.
			LicenseShow.showLicense(parameters
					.getLicense(AppParameters.LANGUAGE_RS));
			downloadIt(appUrl);

		}

		// The file is checked again after a download. If unpacking did not produce the executable,
		// neither branch below runs.
		boolean isRunning = ProcessUtils.isProcessRunning(appName);
		if (file.exists() && !isRunning) {
			choosenOption = JOptionPane.showOptionDialog(parent,
					AppWrapperLang.getText("E3"), "Remote",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, option, option[0]);
			if (choosenOption == 0) {
				ProcessUtils.runProcess(folder, appName, appCmdParams);
			}

			return true;
		}
		if (file.exists() && isRunning) {
			choosenOption = JOptionPane.showOptionDialog(parent,
					AppWrapperLang.getText("E4"), "Remote",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, option, option[0]);
			if (choosenOption == 0) {
				ProcessUtils.endProcess(appName);
			}

		}
		return true;

	}

	private void downloadIt(String urlString) throws MalformedURLException,
			IOException {
		// mkdir creates only the last directory level; missing parent folders are not created.
		dir.mkdir();
		Utils.unpackArchive(new URL(urlString), dir);

	}

	public static AppStarter getInstance() {
		return instance;
	}
}
