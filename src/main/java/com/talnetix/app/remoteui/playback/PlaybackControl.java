/*
 * Builds the playback screen and handles its events. createView lays out the source tree, the
 * recording list and the buttons, and it must run first because it creates the tree model that the
 * listeners use. Expanding a node reloads its children. Selecting a date or extension row under a
 * recorder walks up the tree to build search criteria, queries that recorder's database service,
 * keeps only the recordings the profile may see and fills the list. Play opens a RemotePlayer
 * session for the profile last listed, and the player's callbacks update the status line on the
 * Swing event thread.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixTreeModel.TalnetixTreeObject;
import com.talnetix.app.remoteui.common.audio.RemotePlayer;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The playback screen: the tree of sources by date or extension; choosing a date or extension
 * of a recorder lists its recordings, and Play streams the chosen one from the recorder.
 */
public class PlaybackControl implements TreeWillExpandListener, TreeSelectionListener, ActionListener, PlaybackTimeListener {
	static final int PLAY_PORT = 10098;
	private static PlaybackControl instance;

	private PlaybackTreeDateModel model;
	private JTree tree = new JTree(new DefaultTreeModel(null));
	private JComboBox grouping = new JComboBox(new String[] {Messages.getString("RemoteUI.ByDate"), Messages.getString("RemoteUI.ByExtension")});
	private JButton refresh = new JButton(Messages.getString("RemoteUI.Refresh"));
	private DefaultListModel recordings = new DefaultListModel();
	private JList list = new JList(recordings);
	private JButton play = new JButton(Messages.getString("RemoteUI.Play"));
	private JButton pause = new JButton(Messages.getString("RemoteUI.Pause"));
	private JButton stop = new JButton(Messages.getString("RemoteUI.Stop"));
	private JLabel status = new JLabel(" ");
	private TRProfile listed;
	private Recording current;
	private long start;
	private RemotePlayer player;

	public static synchronized PlaybackControl getInstance() {
		if (instance == null) {
			instance = new PlaybackControl();
		}
		return instance;
	}

	public JComponent createView(UserProfile up) {
		model = new PlaybackTreeDateModel(up);
		tree.addTreeWillExpandListener(this);
		tree.addTreeSelectionListener(this);
		list.setCellRenderer(new RecordingRenderer());
		// Index 0 (refresh) goes in the top panel beside the grouping box; play, pause and stop go
		// in the controls panel under the list.
		JButton[] buttons = {refresh, play, pause, stop};
		JPanel top = new JPanel();
		top.add(grouping);
		grouping.addActionListener(this);
		JPanel controls = new JPanel();
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(this);
			(i == 0 ? top : controls).add(buttons[i]);
		}
		JPanel left = new JPanel(new BorderLayout());
		left.add(top, BorderLayout.NORTH);
		left.add(new JScrollPane(tree), BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout());
		right.add(new JScrollPane(list), BorderLayout.CENTER);
		right.add(controls, BorderLayout.SOUTH);
		JPanel view = new JPanel(new BorderLayout());
		view.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right), BorderLayout.CENTER);
		view.add(status, BorderLayout.SOUTH);
		// The first model is built here, so the tree stays empty until createView has run.
		rebuildTree();
		return view;
	}

	private boolean datesFirst() {
		// Index 0 is the "by date" entry of the grouping box, so any other choice groups by
		// extension first.
		return grouping.getSelectedIndex() == 0;
	}

	private void rebuildTree() {
		tree.setModel(model.getModel(datesFirst()));
		// The listed recordings belonged to nodes of the old model, so they are cleared along with
		// it.
		recordings.clear();
	}

	public void treeWillExpand(TreeExpansionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
		// The children are rebuilt on every expansion, and nodeStructureChanged makes the JTree
		// read them again; without it the view would show the old children.
		model.rebuildNode(node, datesFirst());
		((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
	}

	public void treeWillCollapse(TreeExpansionEvent e) {
		// the loaded children stay until the next expansion reloads them
	}

	/** Lists the chosen recorder date and/or extension's recordings. */
	public void valueChanged(TreeSelectionEvent e) {
		// The list is cleared first, so a row of another kind or a failed query leaves it empty.
		recordings.clear();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
		TalnetixTreeObject row = (TalnetixTreeObject) node.getUserObject();
		if (row.getParentSection() != 10 || (row.getTreeRowType() != 11 && row.getTreeRowType() != 12)) {
			return;
		}
		try {
			SearchCriteria sc = criteriaFor(node);
			// The third node from the root on the selected path holds the recorder's TRProfile, so
			// this path must be at least three nodes deep.
			TRProfile profile = (TRProfile) ((TalnetixTreeObject) ((DefaultMutableTreeNode) node.getPath()[2]).getUserObject()).getTreeRowValue();
			Connection con = ConnectionManager.getConnection(profile);
			List found = authorised(con.getDatabaseService().getMatchingRecordings(con.getSecurityKey(), sc), profile.getAuthorizedExtensions());
			for (int i = 0; i < found.size(); i++) {
				recordings.addElement(found.get(i));
			}
			// This is set only after the list is filled, so play() uses the profile of the last
			// successful listing.
			listed = profile;
		} catch (DbBusyException ex) {
			handleBusyException(ex);
		} catch (Exception ex) {
			showError(ex);
		}
	}

	/** The date (yyyy.MM.dd) and extension of a date or extension row and of its parent row. */
	static SearchCriteria criteriaFor(DefaultMutableTreeNode node) throws ParseException {
		SearchCriteria sc = new SearchCriteria(500);
		// The walk climbs from the chosen row until it meets a node without a TalnetixTreeObject
		// or a row of another type. An extension row under a date row therefore yields both the
		// day and the extension. If two rows of one type lie on the path, the upper one is set
		// last and wins.
		for (DefaultMutableTreeNode n = node; n != null && n.getUserObject() instanceof TalnetixTreeObject; n = (DefaultMutableTreeNode) n.getParent()) {
			TalnetixTreeObject row = (TalnetixTreeObject) n.getUserObject();
			if (row.getTreeRowType() == 11) {
				// The row shows the date in the printable format; it is reparsed and written in
				// Recording.DATE_FORMAT. Setting the same day as both bounds limits the search to
				// that day.
				String day = new SimpleDateFormat(Recording.DATE_FORMAT).format(DateTimeFormatter.getPrintableDateFormat().parse((String) row.getTreeRowValue()));
				sc.setFromDate(day);
				sc.setToDate(day);
			} else if (row.getTreeRowType() == 12) {
				sc.setExtension((String) row.getTreeRowValue());
			} else {
				break;
			}
		}
		return sc;
	}

	/** The recordings with an extension (from or to) that the profile may see, in order. */
	static List authorised(List recs, AuthorisedExtensionsSet auth) {
		List out = new ArrayList();
		for (int i = 0; i < recs.size(); i++) {
			Recording r = (Recording) recs.get(i);
			// A call is kept when either end is authorised, so a call from an authorised extension
			// to any other number is shown.
			if (auth.isAuthorized(r.getFromExtension()) || auth.isAuthorized(r.getToExtension())) {
				out.add(r);
			}
		}
		return out;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == grouping || e.getSource() == refresh) {
				rebuildTree();
			} else if (e.getSource() == play) {
				play();
			} else if (player != null && e.getSource() == pause) {
				player.pause();
				status.setText(Messages.getString("RemoteUI.Pause"));
			} else if (player != null && e.getSource() == stop) {
				player.stop();
				status.setText(Messages.getString("RemoteUI.Stop"));
			}
		} catch (Exception ex) {
			showError(ex);
		}
	}

	private void play() throws Exception {
		Recording rec = (Recording) list.getSelectedValue();
		// A paused player resumes the current recording when nothing is selected or the same
		// recording is still selected; any other selection opens a new session.
		if (player != null && (rec == null || rec == current) && player.isPaused()) {
			player.play();
			return;
		}
		if (rec == null) {
			return;
		}
		if (player == null) {
			// The player is created once and reused. Its local address is chosen for the profile
			// that was listed when it was created.
			java.net.InetAddress local = TRLanApplicationControl.getLocalAddressFor(listed);
			player = new RemotePlayer(PLAY_PORT, local, local, listed.isDialup());
			player.addPlaybackTimeListener(this);
		}
		// Any earlier session is closed before the next file is opened.
		player.closeSession();
		player.openSession(listed, new String[] {rec.getFileName()});
		// The start time is kept so that currentPlaybackTime can show the elapsed time from it.
		start = player.getStartTime();
		player.play();
		current = rec;
		status.setText(Messages.getString("RemoteUI.Play") + ": " + describe(rec));
	}

	public void currentPlaybackTime(final long ms) {
		// The player reports time through this listener, and Swing components must be updated on
		// the event thread. Example: ms equal to start + 65400 shows 65, because the division
		// truncates.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(StringUtils.printf(Messages.getString("RemoteUI.PlayTime"), Long.valueOf((ms - start) / 1000)));
			}
		});
	}

	public void handleEndOfFile() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				status.setText(Messages.getString("RemoteUI.Stop"));
			}
		});
	}

	/** A busy recorder database (archiving, rebuild...) is reported; Refresh retries. */
	public void handleBusyException(DbBusyException e) {
		JOptionPane.showMessageDialog(BaseFrame.getFrame(), StringUtils.printf(Messages.getString("RemoteUI.DbBusy"), e.getMessage()),
				Messages.getString("RemoteUI.Error"), JOptionPane.WARNING_MESSAGE);
	}

	private void showError(Exception e) {
		JOptionPane.showMessageDialog(BaseFrame.getFrame(), StringUtils.printf(Messages.getString("LongRunningTask.OpFailed"), String.valueOf(e.getMessage())),
				Messages.getString("RemoteUI.Error"), JOptionPane.ERROR_MESSAGE);
	}

	public static String describe(Recording r) {
		return r.getStartDate() + " " + r.getStartTime() + "  ch " + r.getChannelNumber() + "  " + r.getFromExtension() + " > "
				+ r.getToExtension() + "  " + r.getCallLength() + " s";
	}

	public static class RecordingRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected, boolean focus) {
			return super.getListCellRendererComponent(l, describe((Recording) value), index, selected, focus);
		}
	}
}
