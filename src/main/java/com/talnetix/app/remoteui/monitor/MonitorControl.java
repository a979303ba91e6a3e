/*
 * Lists the recorder's active calls and streams one of them to this machine. Refresh replaces the
 * list with the monitor service's active recordings. Monitor first stops any running stream, then
 * opens a MonitorStreamPlayer on the local interface facing the recorder at MONITOR_PORT and asks
 * the service to send the selected channel there. player and dest are kept between clicks, so
 * stopMonitoring can tell the server which destination to end. Each click fetches the connection
 * anew, and each failure becomes an error dialog.
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.audio.MonitorStreamPlayer;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.playback.PlaybackControl;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Live monitoring: lists the recorder's active calls; Monitor streams the chosen call's audio
 * through the monitor service into a MonitorStreamPlayer, Stop ends it.
 */
public class MonitorControl implements ActionListener {
	/**
	 * The local port on which the player listens and to which the server is asked to stream.
	 */
	static final int MONITOR_PORT = 10099;

	private TRProfile profile;
	private DefaultListModel calls = new DefaultListModel();
	private JList list = new JList(calls);
	private JButton refresh = new JButton(Messages.getString("RemoteUI.Refresh"));
	private JButton monitor = new JButton(Messages.getString("RemoteUI.Monitor"));
	private JButton stop = new JButton(Messages.getString("RemoteUI.Stop"));
	private JLabel status = new JLabel(" ");
	private MonitorStreamPlayer player;
	private InetSocketAddress dest;

	public MonitorControl(TRProfile profile) {
		this.profile = profile;
	}

	public JComponent createView() {
		list.setCellRenderer(new PlaybackControl.RecordingRenderer());
		JPanel buttons = new JPanel();
		JButton[] b = {refresh, monitor, stop};
		for (int i = 0; i < b.length; i++) {
			b[i].addActionListener(this);
			buttons.add(b[i]);
		}
		JPanel view = new JPanel(new BorderLayout());
		view.add(new JScrollPane(list), BorderLayout.CENTER);
		view.add(buttons, BorderLayout.NORTH);
		view.add(status, BorderLayout.SOUTH);
		return view;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The connection is fetched on every click, so ConnectionManager logs on again if the
			// logon was lost.
			Connection con = ConnectionManager.getConnection(profile);
			TRMonitorServiceRI ms = con.getMonitorService();
			if (e.getSource() == refresh) {
				calls.clear();
				List active = ms.getActiveRecordings(con.getSecurityKey());
				for (int i = 0; i < active.size(); i++) {
					calls.addElement(active.get(i));
				}
			} else if (e.getSource() == monitor && list.getSelectedValue() != null) {
				Recording rec = (Recording) list.getSelectedValue();
				// Any earlier stream is ended first, so only one player holds the port.
				stopMonitoring(ms, con.getSecurityKey());
				InetAddress local = TRLanApplicationControl.getLocalAddressFor(profile);
				player = new MonitorStreamPlayer("Monitor", local, MONITOR_PORT);
				// dest is kept because stopRemoteMonitor names the stream to end by this address.
				dest = new InetSocketAddress(local, MONITOR_PORT);
				try {
					ms.startRemoteMonitor(con.getSecurityKey(), rec.getChannelNumber(), dest);
				} catch (Exception ex) {
					// If the server refuses, only the local player is closed (a null service skips
					// the server call), and the original exception goes on to the error dialog.
					stopMonitoring(null, null);
					throw ex;
				}
				status.setText(Messages.getString("RemoteUI.Monitor") + ": " + PlaybackControl.describe(rec));
			} else if (e.getSource() == stop) {
				stopMonitoring(ms, con.getSecurityKey());
				status.setText(" ");
			}
		} catch (Exception ex) {
			// String.valueOf shows a null exception message as the text "null" instead of failing.
			JOptionPane.showMessageDialog(BaseFrame.getFrame(), StringUtils.printf(Messages.getString("LongRunningTask.OpFailed"), String.valueOf(ex.getMessage())),
					Messages.getString("RemoteUI.Error"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Ends the server's stream (when ms is given) and the local player. */
	private void stopMonitoring(TRMonitorServiceRI ms, String key) throws Exception {
		// With no player, nothing is running, and the server is not called either.
		if (player == null) {
			return;
		}
		try {
			if (ms != null) {
				ms.stopRemoteMonitor(key, dest);
			}
		} finally {
			player.stop();
			player = null;
		}
	}
}
