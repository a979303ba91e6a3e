/*
 * Drives the recent-calls and search table models directly: recording events and monitoring
 * changes for the first, row tagging and list replacement for the second.
 */
package com.talnetix.app.embeddedui.common.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;

import java.util.Arrays;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class CallListModelsTest {

	private static Recording rec(int channel, long start) {
		return new Recording("1", channel, new Date(start));
	}

	/**
	 * Recent-call changes are checked only after this, because an empty invokeAndWait returns once
	 * every event queued on the Swing thread before it has run.
	 */
	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void recentCallsNewestFirstAndObservedCallOnTop() throws Exception {
		SwRecentCallListModel m = new SwRecentCallListModel();
		// Start times of 1000 s, 3000 s and 2000 s give the newest-first order b, c, a.
		Recording a = rec(1, 1000000), b = rec(2, 3000000), c = rec(3, 2000000);
		m.recordingStarted(a);
		m.recordingStarted(b);
		m.recordingStarted(c);
		flush();
		assertEquals(3, m.getRowCount());
		assertSame(b, m.getRecording(0));
		assertSame(c, m.getRecording(1));
		assertSame(a, m.getRecording(2));

		// a monitored call moves to the observed row 0 (the table is told) and back when
		// monitoring stops
		final int[] events = new int[1];
		m.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				events[0]++;
			}
		});
		a.setMonitored(true);
		m.recordingUpdated(a);
		flush();
		// Exactly one table event is expected for moving the call to the observed row.
		assertEquals(1, events[0]);
		assertTrue(m.isCallObserved());
		assertSame(a, m.getRecording(m.getObservedCallRow()));
		// With a in row 0, b shifts down to row 1 and the row count stays 3.
		assertSame(b, m.getRecording(1));
		assertEquals(3, m.getRowCount());
		a.setMonitored(false);
		m.recordingUpdated(a);
		flush();
		assertFalse(m.isCallObserved());
		assertSame(a, m.getRecording(2));

		m.recordingEnded(c);
		flush();
		assertEquals(2, m.getRowCount());
		assertSame(a, m.getRecording(1));
		// A row past the end gives null rather than an exception.
		assertNull(m.getRecording(2));
	}

	@Test
	public void searchModelTagging() {
		SwSearchCallListModel m = new SwSearchCallListModel();
		m.setRecordings(Arrays.asList(new Recording[] { rec(1, 1000), rec(2, 2000), rec(3, 3000) }));
		// Column 0 is the tag flag and column 1 the channel, so row 1 holds channel 2.
		assertEquals(Boolean.FALSE, m.getValueAt(1, 0));
		assertEquals(Integer.valueOf(2), m.getValueAt(1, 1));
		m.setTagged(1, true);
		assertEquals(Boolean.TRUE, m.getValueAt(1, 0));
		assertEquals(1, m.getTaggedCount());
		m.setAllTagged(true);
		assertEquals(3, m.getTaggedCount());
		m.setAllTagged(false);
		assertEquals(0, m.getTaggedCount());
		m.setTagged(0, true);
		// Replacing the list drops all tags, including the one just set on row 0.
		m.setRecordings(Arrays.asList(new Recording[] { rec(4, 4000) }));
		assertEquals(0, m.getTaggedCount());
		assertEquals(1, m.getRowCount());
	}
}
