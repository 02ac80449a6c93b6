/*
 * Checks the VNC password encryption against stored hex values and its refusal of longer
 * passwords, then the settings round trip. A WinVncParams made on an empty folder writes
 * pzwrapper.conf, a second instance on the same folder must read back what the setters changed,
 * and setParameters must turn those values into ultravnc.ini.
 */
package remote.appWrapper.implementations.ultravnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import remote.appWrapper.runTools.Utils;

public class VncSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// expected values written by vncpasswd -f (tigervnc-tools)
	@Test
	public void passwordIsEncryptedAsTheVncToolsStoreIt() throws Exception {
		// "abc" is shorter than a block; both values come back as passwd and passwd2 at the end of
		// the ini test.
		assertEquals("d4e4af305276ed3ce0", UltraVncPasswordGenerator.vncEncryptPasswd("testPass".getBytes()));
		assertEquals("9c979357f39807e19f", UltraVncPasswordGenerator.vncEncryptPasswd("abc".getBytes()));
	}

	@Test(expected = IOException.class)
	public void passwordOfMoreThanEightBytesIsRefused() throws Exception {
		// Nine bytes, one past the eight the encryption takes.
		UltraVncPasswordGenerator.vncEncryptPasswd("testPass1".getBytes());
	}

	@Test
	public void settingsFileIsWrittenReadBackAndGivesTheVncIni() throws Exception {
		// a Windows folder, as the window uses it; here its files are files of the temporary folder
		String dir = folder.getRoot().getPath() + File.separator + "c:\\vnc\\";
		// The first construction on an empty folder writes the conf with two generated passwords
		// and the default relay address and port.
		WinVncParams first = new WinVncParams(dir);
		String conf = Utils.readFileAsString(dir + "pzwrapper.conf");
		// \w{8} accepts any generated password of eight word characters, so the check does not
		// depend on random output.
		assertTrue(conf, conf.matches("<PWD>\\w{8}<PWD/>\n<PWD1>\\w{8}<PWD1/>\n"
				+ "<SERVER_ADDRESS>proxy.example<SERVER_ADDRESS/>\n<SERVER_PORT>65123<SERVER_PORT/>\n"));
		// Another folder gets another main password, which shows it is generated rather than
		// fixed.
		assertFalse(first.getMainAppPassword().equals(new WinVncParams(folder.newFolder().getPath() + File.separator)
				.getMainAppPassword()));
		first.setPassword("testPass");
		first.setProxyAddress("localhost");
		first.setProxyPort(65000);

		// Passes only if every setter stored its value in the file, since this instance reads only
		// the file.
		WinVncParams params = new WinVncParams(dir);
		assertEquals("testPass", params.getMainAppPassword());
		assertEquals(first.getViewAppPassword(), params.getViewAppPassword());
		assertEquals("localhost", params.getProxyAddress());
		assertEquals(Integer.valueOf(65000), params.getProxyPort());

		params.setViewPassword("abc");
		params.setAppPort(65344);
		params.setParameters();
		String ini = Utils.readFileAsString(dir + "ultravnc.ini");
		assertTrue(ini.contains("\nPortNumber=65344\n"));
		assertTrue(ini.contains("\npath=" + dir + "\n"));
		// The main password "testPass" and view password "abc" appear encrypted exactly as in the
		// first test.
		assertTrue(ini.endsWith("\npasswd=d4e4af305276ed3ce0\npasswd2=9c979357f39807e19f\n"));
	}
}
