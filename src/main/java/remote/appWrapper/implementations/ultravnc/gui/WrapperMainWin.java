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
	private JTextField textViewPassword;
	private JButton button;
	private JPanel panel;
	private JLabel lblId;
	/**
	 * Read-only field showing this side's id formatted as "123 456 789", or "--" while no id is
	 * known.
	 */
	private JTextField textId;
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
	private JTextField textPartnerId;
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

		JLabel lblTitle = new JLabel("UltraVNC PzWrapper");
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		lblTitle
				.setIcon(new ImageIcon(
						WrapperMainWin.class
								.getResource("/remote/appWrapper/implementations/ultravnc/gui/resource/serverblue.png")));
		GridBagConstraints gbc_lblTitle = new GridBagConstraints();
		gbc_lblTitle.gridwidth = 2;
		gbc_lblTitle.anchor = GridBagConstraints.WEST;
		gbc_lblTitle.insets = new Insets(0, 0, 5, 5);
		gbc_lblTitle.gridx = 1;
		gbc_lblTitle.gridy = 0;
		panel.add(lblTitle, gbc_lblTitle);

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
		GridBagConstraints gbc_lblId = new GridBagConstraints();
		gbc_lblId.insets = new Insets(0, 0, 5, 5);
		gbc_lblId.anchor = GridBagConstraints.WEST;
		gbc_lblId.gridx = 1;
		gbc_lblId.gridy = 2;
		panel.add(lblId, gbc_lblId);

		// A non-editable text field rather than a label, so the shown id can still be selected and
		// copied.
		textId = new JTextField("--");
		
		textId.setPreferredSize(new Dimension(70, 25));
		textId.setEditable(false);
		textId.setHorizontalAlignment(SwingConstants.CENTER);
		textId.setOpaque(true);
		
		textId.setBorder(new LineBorder(new Color(100, 149, 237), 1, true));
		textId.setBackground(new Color(173, 216, 230));
		textId.setFont(new Font("Tahoma", Font.BOLD, 16));
		GridBagConstraints gbc_textId = new GridBagConstraints();
		gbc_textId.fill = GridBagConstraints.HORIZONTAL;
		gbc_textId.insets = new Insets(0, 0, 5, 5);
		gbc_textId.gridx = 2;
		gbc_textId.gridy = 2;
		panel.add(textId, gbc_textId);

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
				// Text longer than 8 characters is refused with an error and nothing is stored:
				// "abcdefghi" (9) is rejected, while "abcdefgh" (8) is stored and init restarts
				// the listener with it.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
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

		textViewPassword = new JTextField(8);
		textViewPassword.setPreferredSize(new Dimension(70, 25));
		textViewPassword.setMinimumSize(new Dimension(14, 20));

		textViewPassword.setBorder(new LineBorder(new Color(127, 157, 185)));
		GridBagConstraints gbc_textViewPassword = new GridBagConstraints();
		gbc_textViewPassword.insets = new Insets(0, 0, 5, 5);
		gbc_textViewPassword.fill = GridBagConstraints.HORIZONTAL;
		gbc_textViewPassword.gridx = 2;
		gbc_textViewPassword.gridy = 4;
		panel.add(textViewPassword, gbc_textViewPassword);
		textViewPassword.setColumns(10);

		if (params != null) {
			textViewPassword.setEnabled(false);
		}
		// The refresh button, the second rule and the partner row exist only in standalone mode,
		// so button and textPartnerId stay null otherwise.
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
			textPartnerId = new JTextField();
			textPartnerId.setHorizontalAlignment(SwingConstants.CENTER);

			textPartnerId.setMinimumSize(new Dimension(14, 20));

			textPartnerId.setBackground(new Color(173, 255, 47));
			textPartnerId.setPreferredSize(new Dimension(70, 25));
			textPartnerId.setBorder(new LineBorder(new Color(127, 157, 185), 1,
					true));
			textPartnerId.setFont(new Font("Tahoma", Font.BOLD, 16));
			GridBagConstraints gbc_textPartnerId = new GridBagConstraints();
			gbc_textPartnerId.insets = new Insets(0, 0, 5, 5);
			gbc_textPartnerId.fill = GridBagConstraints.HORIZONTAL;
			gbc_textPartnerId.gridx = 2;
			gbc_textPartnerId.gridy = 7;
			panel.add(textPartnerId, gbc_textPartnerId);
			textPartnerId.setColumns(10);
			textPartnerId.addKeyListener(new KeyListener() {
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
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						initNewPartnerSession();
					}
				}
			});
		}

		textViewPassword.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					// The view password has the same 8-character limit and the same
					// store-then-init path as the main password.
					if (textViewPassword.getText().length() > 8) {
						JOptionPane.showMessageDialog(instance,
								Lang.getText("E2"),
								Lang.getText("T1"),
								JOptionPane.ERROR_MESSAGE);
					} else {
						vncParams.setViewPassword(textViewPassword.getText());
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
			wsConnect = new WrapperStarterConnect(vncParams, textPartnerId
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
			String viewPasswd = textViewPassword.getText();
			if (viewPasswd != null && !viewPasswd.equals("")) {
				vncParams.setViewPassword(viewPasswd);
			}
			vncParams.setParameters();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, Lang.getText("E5"),
					Lang.getText("T1"), JOptionPane.ERROR_MESSAGE);
			textId.setText("--");
			e.printStackTrace();

		}
		// The fields are refilled from vncParams, so they show the stored passwords even when left
		// empty or when applying them failed.
		textPassword.setText(vncParams.getMainAppPassword());
		textViewPassword.setText(vncParams.getViewAppPassword());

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
			textId.setText("--");
			e.printStackTrace();
			return;
		}
		try {
			// Reset to "--" first, so that stays shown if reading the id is interrupted.
			textId.setText("--");
			if (wrapperStarter != null) {
				String id = wrapperStarter.getClientId();
				// Splits the id into three groups of three, so "123456789" becomes "123 456 789";
				// the id needs at least nine characters.
				id = id.substring(0, 3) + " " + id.substring(3, 6) + " "
						+ id.substring(6, 9);
				textId.setText(id);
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
