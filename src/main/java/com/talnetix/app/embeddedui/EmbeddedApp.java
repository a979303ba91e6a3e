/*
 * Boots the recorder application and builds the touch-screen frame on the Swing event thread. It
 * then attaches the reminders and the rebuild manager to that frame and finally hands control to
 * the command line. The frame holds the search view in the centre and a recent-calls table below
 * it.
 */
package com.talnetix.app.embeddedui;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SwFrame;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.table.SwCallListTable;
import com.talnetix.app.embeddedui.common.table.SwRecentCallListModel;
import com.talnetix.app.embeddedui.common.table.SwScrollPane;
import com.talnetix.app.embeddedui.common.table.SwSearchCallListModel;
import com.talnetix.app.embeddedui.common.util.ArchiveReminder;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.RebuildManager;
import com.talnetix.app.embeddedui.common.util.RecordingStatusReminder;
import com.talnetix.app.embeddedui.search.SearchController;
import com.talnetix.app.embeddedui.search.SearchView;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.SwingUtilities;

/**
 * Starts the recorder and its touch screen: the search view over the recent-calls list, the
 * archive and recording-status reminders and the rebuild manager; then the recorder's console.
 */
public class EmbeddedApp {

	public static void main(String[] args) throws Exception {
		RecorderApp app = RecorderApp.getInstance();
		// Created before the frame so that its key and mouse listener is registered before the
		// first tap.
		SessionManager.getInstance();
		// A one-element array lets the Runnable hand the frame back to this thread.
		final SwFrame[] frame = new SwFrame[1];
		// invokeAndWait blocks until createFrame has run, so frame[0] is set before the reminders
		// use it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = createFrame();
			}
		});
		new ArchiveReminder(frame[0]);
		new RecordingStatusReminder(frame[0]);
		// after a dirty shutdown the database may miss calls: rebuild it from the recordings
		if (app.isDirtyShutdown()) {
			// Both branches create the manager with the frame; a rebuild is started only after a
			// dirty shutdown.
			RebuildManager.getInstance(frame[0]).rebuildAuto();
		} else {
			RebuildManager.getInstance(frame[0]);
		}
		// Runs last, after the UI and its helpers exist.
		app.startCommandLine();
	}

	private static SwFrame createFrame() {
		SwFrame frame = new SwFrame(Messages.getTitleString("EmbeddedApp.Title"));
		SwSearchCallListModel searchModel = new SwSearchCallListModel();
		SearchView view = new SearchView(searchModel, "search");
		new SearchController(frame, view, searchModel);

		SwCallListTable recent = new SwCallListTable();
		recent.setModel(new SwRecentCallListModel());
		recent.setFont(LabelGenerator.TABLE_TEXT_FONT);
		SwScrollPane scroller = new SwScrollPane(recent);
		// The recent-calls list takes the full frame width and a fixed height of 160 pixels.
		scroller.setPreferredSize(new Dimension(SwFrame.WIDTH, 160));
		SwPanel recentPanel = new SwPanel();
		recentPanel.setLayout(new BorderLayout());
		recentPanel.add(LabelGenerator.createJHeading(Messages.getString("SearchView.Recent_Calls")), BorderLayout.NORTH);
		recentPanel.add(scroller, BorderLayout.CENTER);

		frame.addPart(recentPanel, BorderLayout.SOUTH);
		frame.setVisible(true);
		frame.addView(view, BorderLayout.CENTER);
		frame.validate();
		return frame;
	}
}
