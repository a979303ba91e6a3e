/*
 * Builds two small archive databases on disk, one in recorder 7's folder of a network share and
 * one in a USB folder. It then checks how PlaybackTreeDateModel lists their days and extensions
 * for a profile authorised only for extension 201. It also checks the search criteria
 * PlaybackControl makes from a tree node, PlaybackControl's filter of recordings by authorised
 * extension, and that a player on a taken port is refused.
 */
package com.talnetix.app.remoteui.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.remoteui.common.TalnetixTreeModel.TalnetixTreeObject;
import com.talnetix.app.remoteui.common.audio.RemotePlayer;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.util.DateTimeFormatter;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class PlaybackTreeDateModelTest {
	/**
	 * The test folder lies under tr.data, or under target/data when that property is not set.
	 */
	private static final String DIR = new File(System.getProperty("tr.data", "target/data/"), "remoteui-tree").getAbsolutePath() + "/";

	private static Recording rec(String date, String from, String to) {
		// Recorder id 7 matches the recorder ID given to the profile in the tree test.
		Recording r = new Recording("7", 1, new Date());
		r.setStartDate(date);
		r.setStartTime("10:00:00");
		r.setFromExtension(from);
		r.setToExtension(to);
		r.setFileName("f");
		return r;
	}

	/**
	 * Closes any open handle and deletes the file first, so each run starts from an empty
	 * database; the date and extension tables that the tree reads are built after the inserts.
	 */
	private static void archive(String db) throws Exception {
		DBManager.closeDB(db);
		new File(db).delete();
		RecordingTable t = DBManager.getDB(db).getRecordingTable();
		// Three calls are made: 201 to 202 and 301 alone on the first day, and one to 201 on the
		// second. With only 201 authorised, each day lists just 201, so 202 and 301 are dropped
		// even where they share a call with 201.
		t.insert("test", rec("2024.03.01", "201", "202"));
		t.insert("test", rec("2024.03.01", "301", null));
		t.insert("test", rec("2024.03.02", null, "201"));
		t.buildDateExtnTables("test");
		DBManager.closeDB(db);
	}

	private static String day(String d) throws Exception {
		// Converts an archive date into the printable form that the tree uses as labels.
		return DateTimeFormatter.getPrintableDateFormat().format(new SimpleDateFormat(Recording.DATE_FORMAT).parse(d));
	}

	/** Each child of n as label[its children]. */
	private static String rows(DefaultMutableTreeNode n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n.getChildCount(); i++) {
			DefaultMutableTreeNode c = (DefaultMutableTreeNode) n.getChildAt(i);
			// Children are separated by a space, with their own children listed in brackets and
			// separated by commas, for example A[x,y] B[z].
			sb.append(i > 0 ? " " : "").append(c.getUserObject()).append('[');
			for (int j = 0; j < c.getChildCount(); j++) {
				sb.append(j > 0 ? "," : "").append(((DefaultMutableTreeNode) c.getChildAt(j)).getUserObject());
			}
			sb.append(']');
		}
		return sb.toString();
	}

	@Test
	public void treeFromCriteriaListsAndAuthorisedExtensions() throws Exception {
		archive(DIR + "share/7/a1/archDB");
		archive(DIR + "usb/trvr-archive/archDB");
		TRProfile p = new TRProfile("127.0.0.1", "", "u");
		p.setRecorderID(7);
		p.getAuthorizedExtensions().addExtension("201");
		UserProfile up = new UserProfile();
		up.setTRProfiles(new TRProfile[] {p});
		ArchiveSettings share = new ArchiveSettings();
		share.setNsPath(DIR + "share");
		PlaybackTreeDateModel m = new PlaybackTreeDateModel(up);
		String d1 = day("2024.03.01"), d2 = day("2024.03.02");

		DefaultMutableTreeNode arch = new DefaultMutableTreeNode(new TalnetixTreeObject("a1", 9, 8, DIR + "share/7/a1/archDB"));
		// an archive in recorder 7's folder on the share follows its authorised extensions
		m.rebuildNode(arch, true);
		assertEquals(d1 + "[201] " + d2 + "[201]", rows(arch));
		// With false the grouping is turned round: extension first, then its days.
		m.rebuildNode(arch, false);
		assertEquals("201[" + d1 + "," + d2 + "]", rows(arch));

		// listing the share's folder of recorder 7 makes USB archives follow its authorised extensions
		DefaultMutableTreeNode sh = new DefaultMutableTreeNode(new TalnetixTreeObject(new NetworkShareNodeObject(share), 7, 103));
		m.rebuildNode(sh, true);
		// The share node lists recorder 7's folder as its only child, which shows a single child
		// labelled "...".
		assertEquals("7[...]", rows(sh));
		DefaultMutableTreeNode usb = new DefaultMutableTreeNode(new TalnetixTreeObject(DIR + "usb", 5, 101));
		m.rebuildNode(usb, true);
		assertEquals(d1 + "[201] " + d2 + "[201]", rows(usb));

		// The first day's only extension node gives criteria that span that one day, with
		// extension 201.
		SearchCriteria sc = PlaybackControl.criteriaFor((DefaultMutableTreeNode) usb.getFirstChild().getChildAt(0));
		assertEquals("2024.03.01 2024.03.01 201", sc.getFromDate() + " " + sc.getToDate() + " " + sc.getExtension());
	}

	@Test
	public void recordingsListedOnlyWithAnAuthorisedExtension() {
		AuthorisedExtensionsSet auth = new AuthorisedExtensionsSet();
		auth.addExtension("201");
		Recording a = rec("2024.03.01", "201", "202"), b = rec("2024.03.01", "301", "401"), c = rec("2024.03.02", null, "201");
		// A recording is kept when either of its extensions is authorised: c has no from extension
		// but goes to 201, while b, with neither, is dropped.
		List l = PlaybackControl.authorised(Arrays.asList(new Recording[] {a, b, c}), auth);
		assertEquals(Arrays.asList(new Recording[] {a, c}), l);
	}

	@Test
	public void playerThatCannotStartIsRefused() throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		// Holding a loopback port first means the player cannot have it, so the constructor must
		// throw.
		try (DatagramSocket taken = new DatagramSocket(0, lo)) {
			new RemotePlayer(taken.getLocalPort(), lo, lo, false);
			fail();
		} catch (Exception e) {
			// the port is taken, or the host has no sound device
		}
	}
}
