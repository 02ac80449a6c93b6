/*
 * Builds a window that starts a listening proxy session from VNC parameters, shows the id that
 * session gets, and lets the user connect out to a partner id. The constructor lays out the form
 * and ends by calling init. init pushes any typed passwords into the shared WinVncParams and
 * applies them. It then replaces the running WrapperStarterListen and shows its id in groups of
 * three. Enter in either password field and the refresh button also go through init. When params
 * are passed in, the password fields are disabled and the refresh and partner controls are never
 * built.
 */
package remote.appWrapper.implementations.ultravnc.gui;

import com.jgoodies.forms.factories.DefaultComponentFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import remote.appWrapper.core.WrapperStarterConnect;
import remote.appWrapper.core.WrapperStarterListen;
import remote.appWrapper.implementations.ultravnc.Lang;
import remote.appWrapper.implementations.ultravnc.WinVncParams;

public class WrapperMainWin extends JFrame implements ActionListener {
	private JTextField textPassword;
	private JTextField texPassword1;
	private JButton button;
	private JPanel panel;
	private JLabel lblId;
	/**
	 * Read-only field showing this side's id formatted as "123 456 789", or "--" while no id is
	 * known.
	 */
	private JTextField lblId1;
	/**
	 * The listening starter currently running; init stops and replaces it, and both close paths
	 * stop it.
	 */
	private WrapperStarterListen wrapperStarter;
	private WinVncParams vncParams;

	/**
	 * Lets the anonymous key listeners use this frame as their dialog parent, since inside them
	 * this means the listener.
	 */
	private WrapperMainWin instance;
	private JLabel lblPartnerovId;
	private JTextField textField;
	/**
	 * Replaced on every Enter in the partner field; nothing else in this class reads it.
	 */
	private WrapperStarterConnect wsConnect;
	private JSeparator separator_1;
	private JSeparator separator;
	/**
	 * Optional action run after the proxy client stops on close; when null, nothing extra runs.
	 */
	private AppCloseInterface appClose;

	public WrapperMainWin(final WinVncParams params) {
		setIconImage(Toolkit
				.getDefaultToolkit()
				.getImage(
						WrapperMainWin.class
								.getResource("/remote/appWrapper/implementations/ultravnc/gui/resource/Vnc_logo_48.svg.png")));
		// Disposing still fires windowClosing first, so the handler added below always gets to
		// stop the proxy client.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setResizable(false);
		instance = this;

		setTitle("UltraVNC PzWrapper");

		// Without params, a default WinVncParams is built for a fixed directory. If that throws,
		// the process exits with status 1, because every later step needs vncParams.
		try {
			if (params == null) {
				vncParams = new WinVncParams("c:\\vnc\\");
			} else {
				vncParams = params;
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, Lang.getText("E1"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			System.exit(1);
			return;
		}

		// A failed look-and-feel switch is only logged, and the form keeps the current look and
		// feel.
		try {
			// Use a look and feel similar to Windows
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			e.printStackTrace();
		}

		panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		GridBagLayout gbl_panel = new GridBagLayout();
		// Two 10-pixel margin columns surround the label column and the value column. The final
		// zero-width entry with a Double.MIN_VALUE weight takes any spare space, so the real
		// columns keep their sizes.
		gbl_panel.columnWidths = new int[] {10, 161, 163, 10, 0 };
		// Rows are: 0 title, 1 rule, 2 own id, 3 password, 4 view password, 5 refresh, 6 rule, 7
		// partner id. Rows 5 to 7 stay empty when params are given.
		gbl_panel.rowHeights = new int[] { 66, 21, 36, 36, 38, 0, 0, 0, 20, 0 };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		JLabel lblNewLabel = new JLabel("UltraVNC PzWrapper");
		lblNewLabel.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblNewLabel
				.setIcon(new ImageIcon(
						WrapperMainWin.class
								.getResource("/remote/appWrapper/implementations/ultravnc/gui/resource/serverblue.png")));
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.gridwidth = 2;
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 1;
		gbc_lblNewLabel.gridy = 0;
		panel.add(lblNewLabel, gbc_lblNewLabel);

		// horizontal line below the title
		separator_1 = new JSeparator();
		GridBagConstraints gbc_separator_1 = new GridBagConstraints();
		gbc_separator_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator_1.gridwidth = 2;
		gbc_separator_1.insets = new Insets(0, 0, 5, 5);
		gbc_separator_1.gridx = 1;
		gbc_separator_1.gridy = 1;
		panel.add(separator_1, gbc_separator_1);

		lblId = new JLabel(Lang.getText("P1"));
		lblId.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblAdresaServeraZa = new GridBagConstraints();
		gbc_lblAdresaServeraZa.insets = new Insets(0, 0, 5, 5);
		gbc_lblAdresaServeraZa.anchor = GridBagConstraints.WEST;
		gbc_lblAdresaServeraZa.gridx = 1;
		gbc_lblAdresaServeraZa.gridy = 2;
		panel.add(lblId, gbc_lblAdresaServeraZa);

		// A non-editable text field rather than a label, so the shown id can still be selected and
		// copied.
		lblId1 = new JTextField("--");
		
		lblId1.setPreferredSize(new Dimension(70, 25));
		lblId1.setEditable(false);
		lblId1.setHorizontalAlignment(SwingConstants.CENTER);
		lblId1.setOpaque(true);
		
		lblId1.setBorder(new LineBorder(new Color(100, 149, 237), 1, true));
		lblId1.setBackground(new Color(173, 216, 230));
		lblId1.setFont(new Font("Tahoma", Font.BOLD, 16));
		GridBagConstraints gbc_lblId = new GridBagConstraints();
		gbc_lblId.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblId.insets = new Insets(0, 0, 5, 5);
		gbc_lblId.gridx = 2;
		gbc_lblId.gridy = 2;
		panel.add(lblId1, gbc_lblId);

		JLabel lblLozinka = new JLabel(Lang.getText("P2"));
		lblLozinka.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblLozinka = new GridBagConstraints();
		gbc_lblLozinka.anchor = GridBagConstraints.WEST;
		gbc_lblLozinka.insets = new Insets(0, 0, 5, 5);
		gbc_lblLozinka.gridx = 1;
		gbc_lblLozinka.gridy = 3;
		panel.add(lblLozinka, gbc_lblLozinka);

		textPassword = new JTextField(8);
		textPassword.setPreferredSize(new Dimension(70, 25));
		textPassword.setBorder(new LineBorder(new Color(127, 157, 185)));
		textPassword.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Key code 10 is VK_ENTER. Text longer than 8 characters is refused with an error
				// and nothing is stored: "abcdefghi" (9) is rejected, while "abcdefgh" (8) is
				// stored and init restarts the listener with it.
				if (e.getKeyCode() == 10) {// ENTER
					if (textPassword.getText().length() > 8) {
						JOptionPane.showMessageDialog(instance,
								Lang.getText("E2"),
								Lang.getText("T1"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						vncParams.setPassword(textPassword.getText());
						init();
					}
				}
			}
		});
		// With supplied params the passwords come only from those params, so both password fields
		// are read-only.
		if(params != null){
			textPassword.setEnabled(false);
		}
		GridBagConstraints gbc_textPassword = new GridBagConstraints();
		gbc_textPassword.insets = new Insets(0, 0, 5, 5);
		gbc_textPassword.fill = GridBagConstraints.HORIZONTAL;
		gbc_textPassword.gridx = 2;
		gbc_textPassword.gridy = 3;
		panel.add(textPassword, gbc_textPassword);
		textPassword.setColumns(10);

		JLabel lblLozinkasamoGledanje = new JLabel(Lang.getText("P3"));
		lblLozinkasamoGledanje.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblLozinkasamoGledanje = new GridBagConstraints();
		gbc_lblLozinkasamoGledanje.anchor = GridBagConstraints.WEST;
		gbc_lblLozinkasamoGledanje.insets = new Insets(0, 0, 5, 5);
		gbc_lblLozinkasamoGledanje.gridx = 1;
		gbc_lblLozinkasamoGledanje.gridy = 4;
		panel.add(lblLozinkasamoGledanje, gbc_lblLozinkasamoGledanje);

		texPassword1 = new JTextField(8);
		texPassword1.setPreferredSize(new Dimension(70, 25));
		texPassword1.setMinimumSize(new Dimension(14, 20));

		texPassword1.setBorder(new LineBorder(new Color(127, 157, 185)));
		GridBagConstraints gbc_texPassword1 = new GridBagConstraints();
		gbc_texPassword1.insets = new Insets(0, 0, 5, 5);
		gbc_texPassword1.fill = GridBagConstraints.HORIZONTAL;
		gbc_texPassword1.gridx = 2;
		gbc_texPassword1.gridy = 4;
		panel.add(texPassword1, gbc_texPassword1);
		texPassword1.setColumns(10);

		if (params != null) {
			texPassword1.setEnabled(false);
		}
		// The refresh button, the second rule and the partner row exist only in standalone mode,
		// so button and textField stay null otherwise.
		if (params == null) {
			button = new JButton("");
			button.setToolTipText(Lang.getText("P4"));
			button.setPreferredSize(new Dimension(30, 30));
			button.setSize(new Dimension(30, 30));
			button.setIcon(new ImageIcon(
					WrapperMainWin.class
							.getResource("/remote/appWrapper/implementations/ultravnc/gui/resource/refresh.png")));
			button.addActionListener(this);
			GridBagConstraints gbc_button = new GridBagConstraints();
			gbc_button.gridwidth = 2;
			gbc_button.insets = new Insets(0, 0, 5, 5);
			gbc_button.gridx = 1;
			gbc_button.gridy = 5;
			panel.add(button, gbc_button);
		}

		if (params == null) {
			separator = new JSeparator();
			GridBagConstraints gbc_separator = new GridBagConstraints();
			gbc_separator.fill = GridBagConstraints.HORIZONTAL;
			gbc_separator.gridwidth = 2;
			gbc_separator.insets = new Insets(0, 0, 5, 5);
			gbc_separator.gridx = 1;
			gbc_separator.gridy = 6;
			panel.add(separator, gbc_separator);
		}

		if (params == null) {
			lblPartnerovId = DefaultComponentFactory.getInstance().createLabel( Lang.getText("P5"));
			lblPartnerovId.setFont(new Font("Tahoma", Font.BOLD, 11));
			GridBagConstraints gbc_lblPartnerovId = new GridBagConstraints();
			gbc_lblPartnerovId.anchor = GridBagConstraints.WEST;
			gbc_lblPartnerovId.insets = new Insets(0, 0, 5, 5);
			gbc_lblPartnerovId.gridx = 1;
			gbc_lblPartnerovId.gridy = 7;
			panel.add(lblPartnerovId, gbc_lblPartnerovId);
		}

		if (params == null) {
			textField = new JTextField();
			textField.setHorizontalAlignment(SwingConstants.CENTER);

			textField.setMinimumSize(new Dimension(14, 20));

			textField.setBackground(new Color(173, 255, 47));
			textField.setPreferredSize(new Dimension(70, 25));
			textField.setBorder(new LineBorder(new Color(127, 157, 185), 1,
					true));
			textField.setFont(new Font("Tahoma", Font.BOLD, 16));
			GridBagConstraints gbc_textField = new GridBagConstraints();
			gbc_textField.insets = new Insets(0, 0, 5, 5);
			gbc_textField.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField.gridx = 2;
			gbc_textField.gridy = 7;
			panel.add(textField, gbc_textField);
			textField.setColumns(10);
			textField.addKeyListener(new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {
				}

				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					// Spaces are stripped before connecting, so an id typed as "123 456 789" is
					// passed on as "123456789".
					if (e.getKeyCode() == 10) {// ENTER
						initNewPartnerSession();
					}
				}
			});
		}

		texPassword1.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == 10) {// ENTER
					// The view password has the same 8-character limit and the same
					// store-then-init path as the main password.
					if (texPassword1.getText().length() > 8) {
						JOptionPane.showMessageDialog(instance,
								Lang.getText("E2"),
								Lang.getText("T1"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						vncParams.setViewPassword(texPassword1.getText());
						init();
					}
				}
			}
		});

		this.addWindowListener(new WindowAdapter() {
			// stop the proxy client and run the close action when the window closes
			@Override
			public void windowClosing(WindowEvent e) {
				// Nothing runs if no listener was ever started. appClose runs only if
				// stopProxyClient returns normally; an IOException from it is swallowed and skips
				// appClose.
				if (WrapperMainWin.this.wrapperStarter != null) {
					try {
						WrapperMainWin.this.wrapperStarter.stopProxyClient();
						
						if(appClose != null){
							appClose.close();
						}
					} catch (IOException e1) {
					}
				}
			}
		});

		pack();
		// init runs last so every field it reads or writes already exists.
		init();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the refresh button triggers init; any other source is ignored.
		if (e.getSource().equals(button)) {
			init();
		}
	}

	private void initNewPartnerSession() {
		// connect to the partner id entered by the user
		try {
			// On an InterruptedException or IOException, a different error is shown for each and
			// wsConnect keeps its previous value.
			wsConnect = new WrapperStarterConnect(vncParams, textField
					.getText().replace(" ", ""));
		} catch (InterruptedException e) {
			JOptionPane.showMessageDialog(this, Lang.getText("E3"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, Lang.getText("E4"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
	}

	/**
	 * Empty fields leave the stored passwords untouched, so earlier values survive a blank field.
	 * If setParameters fails, the error is shown and the id is reset, but the listener is still
	 * restarted.
	 */
	public void init() {

		try {
			String passwd = textPassword.getText();
			if (passwd != null && !passwd.equals("")) {
				vncParams.setPassword(passwd);
			}
			String passwd1 = texPassword1.getText();
			if (passwd1 != null && !passwd1.equals("")) {
				vncParams.setViewPassword(passwd1);
			}
			vncParams.setParameters();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, Lang.getText("E5"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			lblId1.setText("--");
			e.printStackTrace();

		}
		// The fields are refilled from vncParams, so they show the stored passwords even when left
		// empty or when applying them failed.
		textPassword.setText(vncParams.getMainAppPassword());
		texPassword1.setText(vncParams.getViewAppPassword());

		// The old starter is stopped before a new one is created. A failure to stop is reported,
		// but a new starter is still attempted.
		try {
			if (wrapperStarter != null) {
				wrapperStarter.stopProxyClient();
			}
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(this, Lang.getText("E6"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			e1.printStackTrace();
		}
		System.out.println(vncParams.getProxyAddress());
		try {
			// If construction throws, the error is shown and wrapperStarter keeps its previous,
			// stopped value, whose id is not shown.
			wrapperStarter = new WrapperStarterListen(vncParams, panel);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, Lang.getText("E7"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			lblId1.setText("--");
			e.printStackTrace();
			return;
		}
		try {
			// Reset to "--" first, so that stays shown if reading the id is interrupted.
			lblId1.setText("--");
			if (wrapperStarter != null) {
				String id = wrapperStarter.getClientId();
				// Splits the id into three groups of three, so "123456789" becomes "123 456 789";
				// the id needs at least nine characters.
				id = id.substring(0, 3) + " " + id.substring(3, 6) + " "
						+ id.substring(6, 9);
				lblId1.setText(id);
			}

		} catch (InterruptedException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns the raw id without spaces, or "" when no listener has been started.
	 */
	public String getActiveId() throws InterruptedException {
		if (wrapperStarter != null) {
			return wrapperStarter.getClientId();
		} else {
			return "";
		}
	}

	/**
	 * Same shutdown as window closing, for callers that close without the window event. A stop
	 * failure is swallowed and skips appClose.
	 */
	public void closeAll() {
		if (wrapperStarter != null) {
			try {
				wrapperStarter.stopProxyClient();
				if(appClose != null){
					appClose.close();
				}
			} catch (IOException e1) {
			}
		}
	}
	/**
	 * Sets the action run after the proxy client has been stopped on close.
	 * @param appCloseAction
	 */
	public void setCloseAction(AppCloseInterface appCloseAction) {
		this.appClose = appCloseAction;
	}
}
