/*
 * Wires SearchView's four buttons and its table to the model. Search runs the database query on a
 * SwingWorker thread and fills the model on the event thread; Archive asks Yes, No or Cancel, then
 * runs the archiver on another worker while an InfoDlgUser shows progress, and askForDisc blocks
 * that worker until the user answers. The criteria field links the two steps: Archive uses the
 * criteria of the last search that succeeded. One KeyAdapter, shared by the five components in
 * tabSequence, turns keypad keys into focus moves and button clicks.
 */
package com.talnetix.app.embeddedui.search;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.dlg.InfoDlgUser;
import com.talnetix.app.embeddedui.common.dlg.LongMessageOKCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.app.embeddedui.common.dlg.MessageYesNoCancelDlg;
import com.talnetix.app.embeddedui.common.dlg.RecentCallsSettingsDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.table.SwSearchCallListModel;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.archiver.ArchiveListener;
import com.talnetix.dom.archiver.Archiver;
import com.talnetix.dom.archiver.ManualArchiveOptions;
import com.talnetix.tech.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * Drives the SearchView: Search lists the stored recordings, Tag All tags (or untags) them all,
 * select or a double tap on a row tags it, Archive archives the found calls to the device of the
 * ManualArchiveSettings, and Recent Calls opens the recent-calls settings. Up and Down move
 * through the buttons and the table's rows, select presses the focused button.
 */
public class SearchController implements ActionListener {

	private static Logger logger = Logger.getLogger("com.talnetix.app.embeddedui.search");

	private final SwFrame frame;

	private final SearchView view;

	private final SwSearchCallListModel model;

	/**
	 * Focus order: Search, Tag All, Archive, Recent Calls, then the table.
	 */
	private final TabSequence tabSequence = new TabSequence();

	/** The criteria of the last search, which Archive archives; null before any search. */
	private SearchCriteria criteria;

	public SearchController(SwFrame frame, SearchView view, SwSearchCallListModel model) {
		this.frame = frame;
		this.view = view;
		this.model = model;
		view.getBtnSearch().addActionListener(this);
		view.getBtnTagAll().addActionListener(this);
		view.getBtnArchive().addActionListener(this);
		view.getBtnRecentCalls().addActionListener(this);
		// The button starts by offering Tag All, since every tag starts out false.
		view.setTaggingOn(true);
		// the keys reach the sequence before the table's own, which move its selection
		KeyAdapter keys = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				TRKeyEvent ne = TRKeyEvent.fromKeyEvent(e);
				if (ne == null)
					return;
				// Read before the sequence moves, so the check below can tell when the focus has
				// left the table.
				int row = SearchController.this.view.getTable().getSelectedRow();
				if (ne.isUpKey())
					tabSequence.tabUp();
				else if (ne.isDownKey())
					tabSequence.tabDown();
				else if (ne.isSelectKey() && tabSequence.getFocusedComponent() instanceof SwButton)
					((SwButton) tabSequence.getFocusedComponent()).doClick();
				// the sequence has left the table: the table's own key must not select a row again
				if (row >= 0 && SearchController.this.view.getTable().getSelectedRow() < 0)
					e.consume();
			}
		};
		Component[] order = { view.getBtnSearch(), view.getBtnTagAll(), view.getBtnArchive(), view.getBtnRecentCalls(), view.getTable() };
		for (int i = 0; i < order.length; i++) {
			tabSequence.add(order[i]);
			// Each component gets the same listener, so the keys work wherever the focus is.
			order[i].addKeyListener(keys);
		}
		// Replaces JTable's own Enter binding, which moves the selection to the next row, so Enter
		// on the table tags the row instead. The shared key listener also sees this Enter but
		// clicks nothing, as the table is no SwButton.
		view.getTable().getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "tag");
		view.getTable().getActionMap().put("tag", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				toggleTag();
			}
		});
		view.getTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A single tap only selects the row; a double tap toggles its tag.
				if (e.getClickCount() == 2)
					toggleTag();
			}
		});
		view.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The row is -1 when the selection is cleared, which empties the notes.
				int row = SearchController.this.view.getTable().getSelectedRow();
				SearchController.this.view.setNotes(row < 0 ? "" : SearchController.this.model.getRecording(row).getNotes());
			}
		});
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == view.getBtnSearch())
			search();
		else if (src == view.getBtnTagAll())
			tagAll();
		else if (src == view.getBtnArchive())
			archive();
		else if (src == view.getBtnRecentCalls()) {
			new RecentCallsSettingsDlg(frame).setVisible(true);
		}
	}

	private void search() {
		final SearchCriteria sc = new SearchCriteria(0);
		// Disabled until finished, so a second search cannot start while one runs.
		view.getBtnSearch().setEnabled(false);
		view.getProgressLabel().setText(Messages.getString("SearchController.Searching"));
		new SwingWorker(sc) {
			private List found;
			private Exception failure;

			public Object construct() {
				try {
					// Runs on the worker thread; found and failure are written here and read in
					// finished, which invokeLater runs on the event thread after construct
					// returns.
					found = DBManager.getMainDB().getRecordingTable().getMatchingRecordings("EmbeddedUI", sc);
				} catch (Exception ex) {
					failure = ex;
				}
				// The return value is not used; finished reads the fields.
				return found;
			}

			public void finished() {
				// Re-enabled and cleared on both outcomes, before the failure branch returns.
				view.getBtnSearch().setEnabled(true);
				view.getProgressLabel().setText("");
				if (failure != null) {
					logger.error("Search failed", failure);
					new MessageOkDlg(frame, Messages.getString("SearchController.Search_failed"), failure.getMessage()).setVisible(true);
					return;
				}
				// Updated only on success, so after a failed search Archive still uses the
				// previous search's criteria.
				criteria = sc;
				// setRecordings also clears every tag.
				model.setRecordings(found);
				// The new rows are all untagged, so Tag All is offered again.
				view.setTaggingOn(true);
				view.getProgressLabel().setText(StringUtils.printf(Messages.getString("SearchView.Listed"), found.size()));
			}
		}.start();
	}

	private void tagAll() {
		// the view's flag is on while the button offers Tag All
		boolean tag = view.isTaggingOn();
		// With the flag on, every row is tagged and the button then offers to untag them all.
		model.setAllTagged(tag);
		view.setTaggingOn(!tag);
	}

	private void toggleTag() {
		int row = view.getTable().getSelectedRow();
		if (row >= 0) {
			// setTagged fires no table event, hence the explicit refresh of the row.
			model.setTagged(row, !model.isTagged(row));
			view.refreshSelectedTableRow();
		}
	}

	/** Asks whether to delete the calls once archived, then archives the found calls. */
	private void archive() {
		MessageYesNoCancelDlg ask = new MessageYesNoCancelDlg(frame);
		// The heading counts every found row, getRowCount, whether tagged or not.
		ask.setHeading(StringUtils.printf(Messages.getString("SearchController.Archive_%d_found_calls"), model.getRowCount()));
		ask.setMessage(Messages.getString("SearchController.Delete_archived_calls"));
		// No takes the focus first, so an immediate select does not choose deletion.
		ask.setFocusOnNo();
		ask.setVisible(true);
		// The answer is read as soon as setVisible returns; Cancel ends here, while Yes and No
		// both archive and differ only in the ask.isYes() value passed as the third option.
		if (ask.isCancel())
			return;
		ArchiveDeviceType device = ArchiveDeviceType.lookup(EmbeddedDB.getInstance().getManualArchiveSettings().getDeviceType());
		final ManualArchiveOptions options = new ManualArchiveOptions(ArchiveCallsType.FOUND_CALLS, device, ask.isYes(), true, criteria);
		// Created here, but shown only by guiShowDlg at the end.
		final InfoDlgUser progress = new InfoDlgUser(frame, true);
		final String title = Messages.getTitleString("SearchView.Archive");
		new SwingWorker(options) {
			public Object construct() {
				// The callbacks may come from the archive's thread; InfoDlgUser queues each one on
				// the event thread.
				Archiver.getInstance().archiveCallsNow(options, new ArchiveListener() {
					public void archiveCompleted(boolean moreToArchive) {
						progress.guiCompleteDlg(title, Messages.getString("SearchController.Archive_complete"));
					}

					public void archiveFailed(String reason) {
						progress.guiCompleteDlg(title, reason);
					}

					public void updateProgress(String status) {
						progress.updateStatus(status);
					}

					public void insertCD(String reason, int discNumber) {
						// A disc the user refuses cancels the archive through the Archiver.
						if (!askForDisc(reason, discNumber))
							Archiver.getInstance().cancel();
					}

					public void archiveCancelled() {
						progress.guiCompleteDlg(title, Messages.getString("SearchController.Archive_cancelled"));
					}

					public void error(String description) {
						progress.updateStatus(description);
					}
				});
				return null;
			}
		}.start();
		// Queued after the worker has started; a completion queued before it still wins, because
		// showDlg does nothing once completed.
		progress.guiShowDlg(Messages.getString("SearchController.Archiving"));
	}

	/** Asks for a disc from the archive's thread; true when the user has inserted one. */
	private boolean askForDisc(final String reason, final int discNumber) {
		// An array, because the Runnable cannot assign a local variable; it stays false if
		// invokeAndWait fails, so a failed question cancels the archive.
		final boolean[] ok = new boolean[1];
		try {
			// Blocks the calling archive thread until the modal dialog closes; invokeAndWait
			// throws if called from the event thread itself.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					LongMessageOKCancelDlg dlg = new LongMessageOKCancelDlg(frame, true);
					dlg.setHeading(reason);
					dlg.setMessage(StringUtils.printf(Messages.getString("SearchController.Insert_disc_%d"), discNumber));
					dlg.setVisible(true);
					// False for Cancel or for any other way the dialog closes.
					ok[0] = dlg.isOK();
				}
			});
		} catch (Exception e) {
			logger.error("Cannot ask for a disc", e);
		}
		return ok[0];
	}
}
