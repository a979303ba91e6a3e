/*
 * Starts the LAN remote manager. main loads the user profile and, on the Swing event thread,
 * builds the frame, then logs on to the first recorder profile. Only after a successful logon does
 * it build the tabs, show the frame and start loading the settings. logon loops between a PIN
 * prompt and ConnectionManager.getConnection until the recorder accepts or the user cancels.
 * getLocalAddressFor picks the local interface that faces the recorder.
 */
package com.talnetix.app.remoteui;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.configure.ConfigureControl;
import com.talnetix.app.remoteui.monitor.MonitorControl;
import com.talnetix.app.remoteui.playback.PlaybackControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.SimpleStringEncrypter;
import com.talnetix.tech.util.StringUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The remote manager over LAN: logs on to the user profile's first recorder and shows its
 * settings, playback and live monitoring screens in one frame.
 */
public class TRLanApplicationControl {
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui");

	private BaseFrame frame;
	private UserProfile userProfile;

	public TRLanApplicationControl(BaseFrame frame, UserProfile userProfile) {
		this.frame = frame;
		this.userProfile = userProfile;
	}

	public JFrame getRootFrame() {
		return frame;
	}

	public void saveUserProfile() throws IOException {
		userProfile.save();
	}

	/**
	 * Logs on with the stored PIN, asking for the PIN while there is none or the recorder
	 * refuses it. False when the user cancels.
	 */
	boolean logon(TRProfile profile) throws IOException {
		// A stored PIN is tried once without a prompt. After that first try ask is forced to true,
		// so every retry prompts.
		boolean ask = profile.getPin() == null || profile.getPin().length() == 0;
		while (true) {
			if (ask) {
				JPasswordField pin = new JPasswordField(10);
				JPanel p = new JPanel();
				p.add(new JLabel(Messages.getString("RemoteUI.PIN")));
				p.add(pin);
				String title = StringUtils.printf(Messages.getString("RemoteUI.Logon"), profile.toString());
				if (JOptionPane.showConfirmDialog(frame, p, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
					return false;
				}
				// The typed PIN is put into the profile encrypted before connecting, so a refused
				// PIN still replaces the stored one in memory.
				profile.setPin(SimpleStringEncrypter.getInstance().encrypt(new String(pin.getPassword())));
			}
			ask = true;
			String reason;
			try {
				// A recorder that cannot be reached throws, and a refused PIN gives a connection
				// that is not logged in. Either way a reason is shown and the loop prompts again.
				Connection con = ConnectionManager.getConnection(profile);
				if (con.isConnectionLoggedIn()) {
					// The profile file is written, with the accepted PIN, only after a successful
					// logon.
					userProfile.save();
					logger.info("Logged on to " + profile + (con.isAdministratorLogon() ? " as administrator" : ""));
					return true;
				}
				reason = con.getConnectionFailureReason();
			} catch (Exception e) {
				reason = e.getMessage();
			}
			JOptionPane.showMessageDialog(frame, StringUtils.printf(Messages.getString("RemoteUI.LogonFailed"), reason),
					Messages.getString("RemoteUI.Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** This machine's address on the route to the recorder, where it receives streamed audio. */
	public static InetAddress getLocalAddressFor(TRProfile profile) throws IOException {
		// Connecting a UDP socket sends no packet; it only makes the system choose a route, so
		// getLocalAddress gives the interface toward the recorder. The RMI port only completes the
		// connect call. The try-with-resources block closes the socket.
		try (DatagramSocket s = new DatagramSocket()) {
			s.connect(InetAddress.getByName(profile.getAddress()), profile.getRmiPort());
			return s.getLocalAddress();
		}
	}

	public static void main(String[] args) throws Exception {
		final UserProfile up = UserProfile.load();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					BaseFrame frame = new BaseFrame(Messages.getTitleString("RemoteUI.Title"));
					TRLanApplicationControl control = new TRLanApplicationControl(frame, up);
					// Only the first profile is used, so the array must not be empty.
					TRProfile profile = up.getTRProfiles()[0];
					// Cancelling the PIN prompt exits with status 0 before any view is built.
					if (!control.logon(profile)) {
						System.exit(0);
					}
					ConfigureControl configure = new ConfigureControl(control, profile);
					JTabbedPane tabs = new JTabbedPane();
					tabs.addTab(Messages.getString("RemoteUI.General"), configure.getGeneralView());
					tabs.addTab(Messages.getString("RemoteUI.VoIP"), configure.getVoipView());
					tabs.addTab(Messages.getString("RemoteUI.Playback"), PlaybackControl.getInstance().createView(up));
					tabs.addTab(Messages.getString("RemoteUI.Monitor"), new MonitorControl(profile).createView());
					frame.setContentPane(tabs);
					frame.setSize(820, 640);
					frame.setLocationRelativeTo(null);
					frame.setVisible(true);
					// Loading starts only after the frame is shown, and the settings views stay
					// disabled until it finishes.
					configure.load();
				} catch (IOException e) {
					logger.error("Cannot start the remote manager", e);
					System.exit(1);
				}
			}
		});
	}
}
