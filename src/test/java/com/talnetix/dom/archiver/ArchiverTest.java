/*
 * Runs manual, automatic, USB and network archiving end to end against folders under the parent of
 * the temporary path, set as system properties in the static block, which runs before the DISC and
 * DIRS fields that read SystemInfo are initialised. A @BeforeClass check keeps every target folder
 * under that parent. Before each test the main database file and all target folders are deleted
 * and both archiving flags cleared. Each test then makes recordings with files and rows through
 * record(), runs an archiver with a listener that logs every callback as text, and checks the
 * files on the target, its archDB, the unarchived count and the event sequence.
 */
package com.talnetix.dom.archiver;

import static org.junit.Assert.*;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Archives to the stand-ins: the disc, USB disk and share are folders next to the data folder;
 * the disc is burnt by stubs/scripts/burnDVD.sh.
 */
public class ArchiverTest {

	/**
	 * Parent of the absolute temporary path; every folder the archivers write to is placed under
	 * it.
	 */
	private static final File BASE = new File(FileMgr.getTemporaryPath()).getAbsoluteFile().getParentFile();

	static {
		// Textual order matters: this block sets the properties before DISC and DIRS below take
		// their paths from SystemInfo and ArchiveDevice.
		assertNotNull("tr.data must be set", System.getProperty("tr.data"));
		setDefault("dvd.mountpoint", new File(BASE, "disc").getPath());
		setDefault("usb.mountpoint", new File(BASE, "usb").getPath());
		setDefault("archiver.mountpoint", new File(BASE, "archiver").getPath());
		setDefault("archiver.image", new File(BASE, "image").getPath());
		// Resolved against the working directory, so the scripts folder is found only when run
		// from the project root.
		setDefault("scripts.dir", new File("stubs/scripts").getAbsolutePath());
	}

	private static final File DISC = new File(SystemInfo.DVD_MOUNT_POINT);
	private static final String[] DIRS = { SystemInfo.DVD_MOUNT_POINT, SystemInfo.USB_MOUNT_POINT,
			SystemInfo.ARCHIVER_MOUNT_POINT, ArchiveDevice.IMAGE_DIR, RecordingStorage.getRoot() };

	/**
	 * Strings such as "completed false" or "progress ..." in arrival order; tests compare against
	 * their text.
	 */
	private final List events = new ArrayList();
	private Runnable onProgress;

	/** Records every event as text. */
	private final Listener listener = new Listener();

	private class Listener implements ArchiveListener, AutoArchiveListener {
		public void archiveCompleted(boolean more) { events.add("completed " + more); }
		public void archiveFailed(String reason) { events.add("failed " + reason); }
		public void updateProgress(String status) {
			events.add("progress " + status);
			if (onProgress != null) {
				// Cleared before running, so the hook fires once unless it sets onProgress again,
				// and an archive started inside it cannot re-run it.
				Runnable r = onProgress;
				onProgress = null;
				r.run();
			}
		}
		public void insertCD(String reason, int n) { events.add("insertCD " + n); }
		public void archiveCancelled() { events.add("cancelled"); }
		public void error(String d) { events.add("error " + d); }
		public void autoArchiveStarted() { events.add("autoStarted"); }
		public void autoArchiveCompleted(boolean more) { events.add("autoCompleted " + more); }
		public void autoArchiveFailed(String reason) { events.add("autoFailed " + reason); }
		public void autoArchiveStatus(String status) { events.add("autoStatus " + status); }
	}

	/**
	 * Keeps a value already given, for example on the command line.
	 */
	private static void setDefault(String key, String value) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, value);
		}
	}

	@BeforeClass
	public static void checkStandIns() {
		// never touch a real drive or mount point
		for (int i = 0; i < DIRS.length; i++) {
			// The trailing / requires a path strictly inside BASE, so BASE itself or a sibling
			// sharing its prefix fails.
			assertTrue(DIRS[i], new File(DIRS[i]).getAbsolutePath().startsWith(BASE.getPath() + "/"));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Closes open databases first, then deletes the main database file, so rows from an
		// earlier test do not carry over.
		DBManager.closeAllDB();
		new File(com.talnetix.base.pmodel.DBConstants.getDB_MAIN()).delete();
		for (int i = 0; i < DIRS.length; i++) {
			delete(new File(DIRS[i]));
		}
		// Of the deleted folders only the disc folder is made again here.
		DISC.mkdirs();
		RecorderStatusMgr.setManualArchiving(false);
		RecorderStatusMgr.setAutoArchiving(false);
	}

	static void delete(File f) {
		// listFiles returns null for a plain file or a missing folder, which ends the recursion.
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		f.delete();
	}

	/** A recording of channel ch starting min minutes into 1 March 2024, with its file and row. */
	static Recording record(int ch, int min) throws Exception {
		Calendar cal = Calendar.getInstance();
		// Seconds are set to 0, but milliseconds keep the current value, because Calendar.set does
		// not touch them.
		cal.set(2024, Calendar.MARCH, 1, 10, min, 0);
		Recording rec = new Recording("7", ch, cal.getTime());
		// From-extension is 20 followed by the channel, so channel 1 gives 201.
		rec.setFromExtension("20" + ch);
		rec.setCallLength(10);
		rec.setFileName(RecordingStorage.getPath(rec));
		RecordingStorage.makeDirectories(rec);
		RandomAccessFile f = new RandomAccessFile(rec.getFileName(), "rw");
		new FileHeader().writeRecording(rec, f);
		// Extends the file 800 bytes past the header instead of writing audio.
		f.setLength(f.getFilePointer() + 800);
		f.close();
		table().insert("test", rec);
		return rec;
	}

	static RecordingTable table() throws Exception {
		return DBManager.getMainDB().getRecordingTable();
	}

	static long unarchived() throws Exception {
		SearchCriteria sc = new SearchCriteria(0);
		sc.setArchived(Boolean.FALSE);
		return table().getSearchRangeResult("test", sc).getCount();
	}

	/**
	 * Opens the database at that path, counts its rows and closes it again, so the file is not
	 * left open for a later delete or reopen.
	 */
	static long rows(String db) throws Exception {
		try {
			return DBManager.getDB(db).getRecordingTable().getRowCount("test");
		} finally {
			DBManager.closeDB(db);
		}
	}

	static boolean archived(File root, Recording rec) {
		// True only when the archive path derived from the recording's file exists as a file under
		// the given target root.
		return new File(root, ArchiveDevice.getArchivePath(rec.getFileName())).isFile();
	}

	/**
	 * Archives to the CD device type with null as the last option; returns what archiveCallsNow
	 * reports, false when the request is refused.
	 */
	private boolean manual(ArchiveCallsType type, boolean delete, boolean mark) {
		return Archiver.getInstance().archiveCallsNow(
				new ManualArchiveOptions(type, ArchiveDeviceType.CD, delete, mark, null), listener);
	}

	@Test
	public void manualArchiveOfAllCallsBurnsRecordingsAndArchDB() throws Exception {
		Recording[] recs = { record(1, 0), record(2, 0), record(1, 5) };
		assertTrue(manual(ArchiveCallsType.ALL_CALLS, false, false));
		assertTrue(events.toString(), events.contains("progress Archiving 3 calls"));
		assertEquals("completed false", events.get(events.size() - 1));
		for (int i = 0; i < recs.length; i++) {
			assertTrue(archived(DISC, recs[i]));
		}
		// PlaybackTreeDateModel.loadCD reads <disc>/archDB, then its date/extension lists
		assertEquals(3, rows(DISC + "/archDB"));
		assertEquals(3, DBManager.getDB(DISC + "/archDB").getRecordingTable().getCachedDateExtensionCriteria("LOCAL_USER").size());
		DBManager.closeDB(DISC + "/archDB");
		// Without the mark option all three rows stay unarchived.
		assertEquals(3, unarchived());
	}

	@Test
	public void aRecordingAlreadyOnTheDiscKeepsTheBatchesFlushing() throws Exception {
		// 60 recordings one minute apart; the one at minute 49 is copied to its disc path first,
		// so the archiver finds it there already.
		for (int min = 0; min < 60; min++) {
			Recording rec = record(1, min);
			if (min == 49) {
				File onDisc = new File(DISC, ArchiveDevice.getArchivePath(rec.getFileName()));
				onDisc.getParentFile().mkdirs();
				java.nio.file.Files.copy(new File(rec.getFileName()).toPath(), onDisc.toPath());
			}
		}
		assertTrue(manual(ArchiveCallsType.ALL_CALLS, false, false));
		// Progress must reach 51 processed calls, past the recording at minute 49 that was already
		// on the disc.
		assertTrue(events.toString(), events.contains("progress Preparing image. Processed 51 calls"));
	}

	@Test
	public void unarchivedArchiveSkipsMarkedCallsAndMarksTheRest() throws Exception {
		Recording old = record(1, 0);
		Recording rec = record(1, 1);
		// Marks the first recording archived in the table only; its file header stays as written.
		table().updateColumn("test", old.getDbKey(), "archived", Integer.valueOf(1));
		assertTrue(manual(ArchiveCallsType.UNARCHIVED_CALLS, false, true));
		assertFalse(archived(DISC, old));
		assertTrue(archived(DISC, rec));
		assertEquals(1, rows(DISC + "/archDB"));
		// With mark on, the one copied recording is flagged too, leaving none unarchived.
		assertEquals(0, unarchived());
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(rec.getFileName(), "r")) {
			assertTrue("the mark survives a rebuild", new com.talnetix.base.recordings.FileHeader().readRecording(f).isArchived());
		}
	}

	@Test
	public void deleteAfterArchiveRemovesFilesAndRows() throws Exception {
		Recording rec = record(3, 0);
		record(4, 0);
		assertTrue(manual(ArchiveCallsType.ALL_CALLS, true, false));
		assertTrue(archived(DISC, rec));
		assertFalse(new File(rec.getFileName()).exists());
		// Delete mode removes both rows, and the status count of recordings drops to 0.
		assertEquals(0, table().getRowCount("test"));
		assertEquals(0, RecorderStatusMgr.getNumberOfRecordings());
	}

	@Test
	public void foundCallsWithoutCriteriaAndASecondArchiveAreRefused() throws Exception {
		record(1, 0);
		// With no search behind it, FOUND_CALLS is refused, and the first event is the failure.
		assertFalse(manual(ArchiveCallsType.FOUND_CALLS, false, false));
		assertEquals("failed " + Messages.getString("Archiver.Cannot_Archive_Found_calls_until_search_is_performed_1"),
				events.get(0));
		final boolean[] second = { true };
		// Inside the first archive's first progress event a second request runs; it must be
		// refused while the first still completes.
		onProgress = new Runnable() {
			public void run() { second[0] = manual(ArchiveCallsType.ALL_CALLS, false, false); }
		};
		assertTrue(manual(ArchiveCallsType.ALL_CALLS, false, false));
		assertFalse(second[0]);
		assertTrue(events.toString(), events.contains(
				"failed " + Messages.getString("Archiver.Cannot_Archive,_as_another_archive_already_in_progress_2")));
		assertEquals("completed false", events.get(events.size() - 1));
	}

	@Test
	public void cancelStopsTheArchive() throws Exception {
		Recording rec = record(1, 0);
		record(2, 0);
		events.add("");
		onProgress = new Runnable() {
			public void run() {
				// first progress of the device: the disc is ready, no recording imaged yet
				if (events.contains("progress " + Messages.getString("MediaArchiver.Preparing_Image_14"))) {
					Archiver.getInstance().cancel();
				} else {
					// Re-arms itself for the next progress event until the Preparing Image message
					// has been logged.
					onProgress = this;
				}
			}
		};
		// Delete and mark are both on, so the checks below show that neither took place.
		manual(ArchiveCallsType.ALL_CALLS, true, true);
		assertEquals("cancelled", events.get(events.size() - 1));
		assertFalse(archived(DISC, rec));
		assertFalse("nothing is burned after a cancel", new File(DISC, "archDB").exists());
		assertTrue(new File(rec.getFileName()).exists());
		assertEquals(2, unarchived());
	}

	@Test
	public void autoArchiverRunsADueArchiveAndReschedulesIt() throws Exception {
		Recording rec = record(1, 0);
		// Auto-archive to CD every 3 days, with the next run set a day in the past so it is due
		// now.
		autoSettings();
		// The events are asserted right after, so the whole archive runs within this call.
		AutoArchiver.getInstance().handleTimeout();
		assertEquals("autoStarted", events.get(0));
		assertEquals("autoCompleted false", events.get(events.size() - 1));
		assertFalse(events.toString(), events.toString().contains("autoFailed"));
		assertTrue(archived(DISC, rec));
		assertEquals(0, unarchived());
		// The next run moves to 3 days from now, compared by calendar day only.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 3);
		SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
		assertEquals(day.format(next.getTime()),
				day.format(EmbeddedDB.getInstance().getAutoArchiveSettings().getNextAutoArchive()));
	}

	@Test
	public void failedMediaCheckIsReportedAsFailure() throws Exception {
		record(1, 0);
		RecordingFetcher fetcher = new RecordingFetcher(ArchiveCallsType.UNARCHIVED_CALLS, listener);
		MediaArchiver auto = new MediaArchiver(fetcher, listener, true, false, false);
		// off Linux the drive gives no media information
		System.setProperty("os", "other");
		try {
			auto.archiveCalls();
		} finally {
			// Cleared in finally so a failure here does not leave os set for later tests.
			System.clearProperty("os");
		}
		// Exactly one event, a failure, and the recording stays unarchived.
		assertEquals(1, events.size());
		assertTrue(events.toString(), events.get(0).toString().startsWith("failed "));
		assertEquals(1, unarchived());
	}

	private void autoSettings() {
		AutoArchiveSettings settings = EmbeddedDB.getInstance().getAutoArchiveSettings();
		settings.setEnableAutoArchive(true);
		settings.setDeviceType(ArchiveDeviceType.CD.getType());
		settings.setArchivePeriodType(ArchivePeriodType.DAYS.getType());
		settings.setAutoArchivePeriod(3);
		settings.setNextAutoArchive(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		EmbeddedDB.getInstance().setAutoArchiveSettings(settings);
		// Registers the same listener so auto-archive callbacks are logged alongside the others.
		AutoArchiver.getInstance().addAutoArchiveListener(listener);
	}

	@Test
	public void usbAndShareArchivesUseThePlaybackTreesLayout() throws Exception {
		Recording a = record(1, 0);
		Recording b = record(2, 0);
		// Anonymous subclasses make mount and unmount do nothing, so the archiver writes straight
		// into the USB folder.
		new UsbArchiver(new RecordingFetcher(ArchiveCallsType.ALL_CALLS, listener), listener, true, false, true) {
			protected void mount() {}
			protected void unmount() {}
		}.archiveCalls();
		Recording c = record(3, 0);
		// a second run to the same disk copies only the new recording
		new UsbArchiver(new RecordingFetcher(ArchiveCallsType.ALL_CALLS, listener), listener, false, false, true) {
			protected void mount() {}
			protected void unmount() {}
		}.archiveCalls();
		// USB archives go into trvr-archive under the mount point, whose archDB ends up with all
		// three rows.
		File usb = new File(SystemInfo.USB_MOUNT_POINT, "trvr-archive");
		assertEquals(3, rows(usb + "/archDB"));
		assertTrue(archived(usb, a) && archived(usb, b) && archived(usb, c));
		assertEquals(1, unarchived());

		new NetworkArchiver(new RecordingFetcher(ArchiveCallsType.ALL_CALLS, listener), listener, false, true, false) {
			protected void mount() {}
			protected void unmount() {}
		}.archiveCalls();
		// Network archives sit in a folder named by the recorder ID, with one archive folder
		// inside it here.
		File recorder = new File(SystemInfo.ARCHIVER_MOUNT_POINT,
				Integer.toString(EmbeddedDB.getInstance().getGeneralSettings().getRecorderID()));
		File[] archives = recorder.listFiles();
		assertEquals(1, archives.length);
		assertEquals(3, rows(archives[0] + "/archDB"));
		assertTrue(archived(archives[0], c));
		// This run deletes after archiving: the file of c is gone and the table is empty.
		assertFalse(new File(c.getFileName()).exists());
		assertEquals(0, table().getRowCount("test"));
		// With progress entries stripped, each of the three runs reports one completed false and
		// nothing else.
		assertEquals("[completed false, completed false, completed false]", events.toString().replaceAll("progress [^,]*, ", ""));
	}

	@Test
	public void windowsSharePasswordStaysOffTheMountCommandLine() throws Exception {
		// a mount that keeps its arguments, in place of the stand-in
		File bin = new File(BASE, "bin");
		bin.mkdirs();
		File mount = new File(bin, "mount");
		// The mount script written here saves its arguments to a file beside itself, named with
		// .args added.
		java.nio.file.Files.write(mount.toPath(), "#!/bin/sh\necho \"$@\" > \"$0.args\"\n".getBytes());
		mount.setExecutable(true);
		String scripts = System.getProperty("scripts.dir");
		// scripts.dir points at this bin folder for the mount call only and is restored in
		// finally.
		System.setProperty("scripts.dir", bin.getPath());
		try {
			SystemInfo.getInstance().mountWinShare("//127.0.0.1/calls", SystemInfo.ARCHIVER_MOUNT_POINT, "archuser", "s3cretPW");
		} finally {
			System.setProperty("scripts.dir", scripts);
		}
		String args = new String(java.nio.file.Files.readAllBytes(new File(bin, "mount.args").toPath()));
		// The arguments must carry a credentials option instead of the password.
		assertFalse(args, args.contains("s3cretPW"));
		assertTrue(args, args.contains("credentials="));
	}

	@Test
	public void fetcherPagesThroughAllRowsInOrderAndStopsOnCancel() throws Exception {
		// 1200 rows built into one transaction SQL string and run in a single call: three channels
		// per second, with every fourth row flagged archived.
		StringBuffer sql = new StringBuffer();
		table().addBeginTransactionSQL(sql);
		for (int i = 0; i < 1200; i++) {
			Recording rec = new Recording("7", i % 3, new Date(1709283600000L + (i / 3) * 1000L));
			rec.setArchived(i % 4 == 0);
			table().addInsertSQL(rec, sql);
		}
		table().addEndTransactionSQL(sql);
		DBManager.getMainDB().executeQuerySync("test", sql.toString());

		RecordingFetcher all = new RecordingFetcher(ArchiveCallsType.ALL_CALLS, listener);
		all.fetch();
		assertEquals(1200, all.getNumberOfFetchedCalls());
		// Each key of date, time and channel must sort strictly after the previous one, so rows
		// come back in that order without repeats.
		String last = "";
		int n = 0;
		while (all.hasMoreRecordings()) {
			Recording rec = all.getNextRecording();
			String key = rec.getStartDate() + rec.getStartTime() + rec.getChannelNumber();
			assertTrue(key.compareTo(last) > 0);
			last = key;
			n++;
		}
		assertEquals(1200, n);

		// Channel 2 holds 400 of the 1200 rows; the fetch returns all of them though the criteria
		// allow only 10 rows, and leaves that maximum unchanged.
		SearchCriteria found = new SearchCriteria(10);
		found.setChannel(2);
		RecordingFetcher byChannel = new RecordingFetcher(found, listener);
		byChannel.fetch();
		assertEquals(400, byChannel.getNumberOfFetchedCalls());
		assertEquals(10, found.getMaxRows());

		RecordingFetcher unarchived = new RecordingFetcher(ArchiveCallsType.UNARCHIVED_CALLS, listener);
		unarchived.fetch();
		// 900 unarchived: 1200 minus the 300 rows whose index is divisible by 4.
		assertEquals(900, unarchived.getNumberOfFetchedCalls());
		unarchived.getNextRecording();
		unarchived.cancel();
		assertFalse(unarchived.hasMoreRecordings());
		try {
			unarchived.fetch();
			fail("a cancelled fetch must throw");
		} catch (FatalArchiveException e) {
		}
	}
}
