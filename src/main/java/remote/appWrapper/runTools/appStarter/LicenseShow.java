package remote.appWrapper.runTools.appStarter;

import java.awt.Dimension;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import remote.appWrapper.AppWrapperLang;

public class LicenseShow {

	/**
	 * Shows the HTML page at the classpath resource in a modal, scrollable
	 * dialog and returns when it is closed.
	 */
	public static void showLicense(String resourcePath) throws IOException {
		JEditorPane page = new JEditorPane(LicenseShow.class.getResource(resourcePath));
		page.setEditable(false);
		JScrollPane scroll = new JScrollPane(page);
		scroll.setPreferredSize(new Dimension(500, 400));
		Object[] option = { AppWrapperLang.getText("P1") };
		JOptionPane.showOptionDialog(null, scroll, AppWrapperLang.getText("P2"),
				JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
				option, option[0]);
	}
}
