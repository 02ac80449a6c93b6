/*
 * Controls Windows processes through the command-line tools tasklist and taskkill. runProcess and
 * endProcess each act and then poll isProcessRunning once a second for up to RETRY_NUMBER
 * attempts. If the process never reaches the expected state, they throw an IOException with
 * localized text.
 */
package remote.appWrapper.runTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

import remote.appWrapper.AppWrapperLang;

public class ProcessUtils {
 private static final String TASKLIST = "tasklist";
	public final static Integer RETRY_NUMBER=5;
	
	public static boolean isProcessRunning(String serviceName) {

		Process p = null;
		try {
			p = Runtime.getRuntime().exec(TASKLIST);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line;
			// The match is a case-insensitive substring test on each line, so a name contained in
			// a longer process name also counts as running.
			while ((line = reader.readLine()) != null) {
				if (line.toUpperCase().contains(
						serviceName.toUpperCase())) {
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (p != null)
				p.destroy();
		}

		return false;

	}
	
	public static void runProcess(String folder, String processName, String cmdParams) throws IOException {
		int i=0;
		// Splits cmdParams on whitespace and puts the full executable path first. For example, "-a
		// -b" becomes [folder+processName, "-a", "-b"].
		Runtime.getRuntime().exec((String[]) ArrayUtils.add(StringUtils.split(cmdParams), 0, folder + processName));
		for (i = 0; i < RETRY_NUMBER; i++) {
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(ProcessUtils.isProcessRunning(processName)){
				break;
			}
		}
		// i reaches RETRY_NUMBER only when no check succeeded, because break leaves i below it.
		if(i==RETRY_NUMBER){
			throw  new IOException(AppWrapperLang.getText("E5"));
		}
	}

	public static void endProcess(String processName) throws IOException {
		int i=0;
		for (i = 0; i < RETRY_NUMBER; i++) {
			// A new forced kill by image name is sent on every attempt.
			Process kill = Runtime.getRuntime().exec("taskkill /F /IM "+processName);
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			kill.destroy();
			if(!ProcessUtils.isProcessRunning(processName)){
				break;
			}
		}
		if(i==RETRY_NUMBER){
			throw  new IOException(AppWrapperLang.getText("E6"));
		}
	}
	

}
