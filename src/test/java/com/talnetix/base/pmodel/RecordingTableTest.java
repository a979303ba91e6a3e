/*
 * Exercises RecordingTable on a freshly built main database: paged searches, extension filters and
 * date ranges, row counts, and day/extension criteria lists. It also covers notes written both to
 * the row and to the recording file's header, and DBRebuilder recreating rows from the recording
 * files. setUp deletes the database file and recordings folder, then inserts five recordings in
 * one transaction. Each recording is backed by a file holding a FileHeader followed by 1600 bytes
 * of audio. Tests read rows back through executeListQuery and compare strings built from their
 * fields.
 */
package com.talnetix.base.pmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.codec.SpeexDecoder;
import com.talnetix.base.audio.file.AudioFileMgr;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.search.DateExtensionCriteria;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.io.File;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RecordingTableTest {

	private RecordingTable table;

	/** Fresh main database and recordings folder holding five recordings. */
	@Before
	public void setUp() throws Exception {
		// Databases are closed before the file is deleted, so getMainDB below opens the deleted
		// file afresh rather than reusing an already open connection.
		DBManager.closeAllDB();
		new File(DBConstants.getDB_MAIN()).delete();
		delete(new File(RecordingStorage.getRoot()));
		DBase db = DBManager.getMainDB();
		table = db.getRecordingTable();
		// All inserts are collected into one SQL script between the begin and end transaction
		// statements and run in a single synchronous call.
		StringBuffer sql = new StringBuffer();
		table.addBeginTransactionSQL(sql);
		// The note containing an apostrophe checks that the insert SQL quotes text; the search
		// test reads it back unchanged.
		table.addInsertSQL(record(3, "2024.03.01", "10:00:00", "201", null, "it's"), sql);
		table.addInsertSQL(record(1, "2024.03.01", "10:00:00", "202", "201", null), sql);
		table.addInsertSQL(record(2, "2024.03.01", "10:00:00", "203", null, null), sql);
		table.addInsertSQL(record(1, "2024.03.02", "09:30:00", null, "201", null), sql);
		table.addInsertSQL(record(1, "2024.03.02", "11:00:00", "100", null, null), sql);
		table.addEndTransactionSQL(sql);
		db.executeQuerySync("test", sql.toString());
	}

	/**
	 * Writes the recording's file at the path RecordingStorage gives it, creating its folders
	 * first. The file holds a FileHeader and then 1600 audio bytes whose values count up modulo
	 * 256, so their tail can still be checked after the header grows.
	 */
	static Recording record(int ch, String date, String time, String from, String to, String notes)
			throws Exception {
		Recording rec = new Recording("7", ch, new java.util.Date());
		rec.setStartDate(date);
		rec.setStartTime(time);
		rec.setFromExtension(from);
		rec.setToExtension(to);
		rec.setNotes(notes);
		rec.setCallLength(30);
		rec.setFileName(RecordingStorage.getPath(rec));
		RecordingStorage.makeDirectories(rec);
		try (RandomAccessFile f = new RandomAccessFile(rec.getFileName(), "rw")) {
			new FileHeader().writeRecording(rec, f);
			byte[] audio = new byte[1600];
			for (int i = 0; i < audio.length; i++) {
				audio[i] = (byte) i;
			}
			f.write(audio);
		}
		return rec;
	}

	/**
	 * Depth first: children are removed before their folder, since File.delete does not remove a
	 * non-empty directory; a path that is not a folder lists as null and is skipped.
	 */
	static void delete(File f) {
		File[] kids = f.listFiles();
		for (int i = 0; kids != null && i < kids.length; i++) {
			delete(kids[i]);
		}
		f.delete();
	}

	/**
	 * Date, time and channel: the order in which the paged search returns rows.
	 */
	static String key(Recording r) {
		return r.getStartDate() + " " + r.getStartTime() + " " + r.getChannelNumber();
	}

	@Test
	public void searchPagesCountsAndListsCriteria() throws Exception {
		// paged as TRConfigurationServiceImpl does, until an empty page
		List seen = new ArrayList();
		// A page size of 2 splits the five rows into pages of 2, 2 and 1, and the empty fourth
		// page ends the loop; the pass limit only stops a paging that never ends.
		SearchCriteria sc = new SearchCriteria(2);
		for (int pass = 0; pass < 10; pass++) {
			ArrayList page = table.getMatchingRecordings("test", sc);
			if (page.isEmpty()) {
				break;
			}
			for (int i = 0; i < page.size(); i++) {
				seen.add(key((Recording) page.get(i)));
			}
			Recording r = (Recording) page.get(page.size() - 1);
			// The last row's date, time and channel become the point the next page continues
			// after, so rows sharing a start, such as the three channels at one time, are split by
			// channel.
			sc.setFollowOnQuery(r.getStartDate(), r.getStartTime(), r.getChannelNumber(), true);
		}
		assertEquals("[2024.03.01 10:00:00 1, 2024.03.01 10:00:00 2, 2024.03.01 10:00:00 3, "
				+ "2024.03.02 09:30:00 1, 2024.03.02 11:00:00 1]", seen.toString());

		// Page size 0 returns every match in one list. Extension 201 matches rows with 201 as
		// either from or to extension: the first row is from 201 and two rows are to 201, giving
		// three of five.
		SearchCriteria ext = new SearchCriteria(0);
		ext.setExtension("201");
		assertEquals(3, table.getMatchingRecordings("test", ext).size());
		SearchRangeResult range = table.getSearchRangeResult("test", ext);
		// The range runs from the earliest to the latest start among those three rows, printed to
		// the minute.
		assertEquals("3 2024.03.01 10:00 2024.03.02 09:30", range.getCount()
				+ String.format(" %1$tY.%1$tm.%1$td %1$tR %2$tY.%2$tm.%2$td %2$tR", range.getMinStartDate(), range.getMaxStartDate()));
		assertEquals(5, table.getRowCount("test"));
		// executeQuery here returns the first column of the first row as a string.
		assertEquals("it's", table.executeQuery("test", "SELECT notes FROM Recording WHERE channelNumber = 3"));

		// One entry per distinct day and extension, counting from and to extensions alike, with
		// null for a missing extension. For example, day 01 gains null from the two rows with no
		// to extension. Entries are sorted by day, then by extension with null first.
		String byDate = criteria(table.getDateExtensionCriteria("test"));
		assertEquals("01 null,01 201,01 202,01 203,02 null,02 100,02 201,", byDate);
		// The extension-first list is turned back into day-first form by swapping each pair, so
		// the expected text shows it sorted by extension and then by day.
		assertEquals("null 01,null 02,100 02,201 01,201 02,202 01,203 01,",
				criteria(table.getExtensionDateCriteria("test")).replaceAll("(\\S+) (\\S+),", "$2 $1,"));
		// Once the cached tables are built, the cached criteria must list exactly what the direct
		// query listed.
		table.buildDateExtnTables("test");
		assertEquals(byDate, criteria(table.getCachedDateExtensionCriteria("test")));
	}

	private static String criteria(List l) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.size(); i++) {
			DateExtensionCriteria c = (DateExtensionCriteria) l.get(i);
			b.append(String.format("%td", c.getDate())).append(' ').append(c.getExtension()).append(',');
		}
		return b.toString();
	}

	@Test
	public void noteIsStoredAndHeaderRewritten() throws Exception {
		Recording rec = (Recording) table.executeListQuery("test", "SELECT * FROM Recording WHERE channelNumber = 2").get(0);
		// a note longer than the header block moves the audio back
		String note = String.format("%3000s", "customer called back");
		rec.setNotes(note);
		// addNote stores the note in the row; updateFileHeader then rewrites the file's header
		// from the recording.
		table.addNote("test", rec);
		AudioFileMgr.updateFileHeader(rec);
		try (RandomAccessFile f = new RandomAccessFile(rec.getFileName(), "r")) {
			Recording head = new FileHeader().readRecording(f);
			assertEquals(note, head.getNotes());
			assertEquals(rec.getDbKey(), head.getDbKey());
			// After the header is read, the file pointer must sit at the start of the audio, 1600
			// bytes before the end.
			assertEquals(f.length() - 1600, f.getFilePointer());
			f.seek(f.length() - 2);
			// The audio survived the move: the byte at index 1598 was written as (byte) 1598,
			// which is 62.
			assertEquals((byte) 1598, f.readByte());
		}
		rec.setNotes("");
		table.addNote("test", rec);
		// An empty note is stored as no note at all: addNote leaves the recording's note null.
		assertNull(rec.getNotes());

		// For an UPDATE, executeQuery returns the changed row count: three rows are on channel 1.
		assertEquals("3", table.executeQuery("test", "UPDATE Recording SET callLength = 5 WHERE channelNumber = 1"));
	}

	@Test
	public void rebuildRecreatesRowsAndTellsListener() throws Exception {
		// headers that carry the row keys (as after an update) let the rebuild keep the keys
		List all = table.executeListQuery("test", "SELECT * FROM Recording");
		for (int i = 0; i < all.size(); i++) {
			AudioFileMgr.updateFileHeader((Recording) all.get(i));
		}
		// Snapshot of all rows, including notes, recorder ID and call direction, to compare after
		// the rebuild.
		String before = rows();
		// Deleting three rows shows that the rebuild recreates them from the files rather than
		// keeping what the table still holds.
		table.executeQuery("test", "DELETE FROM Recording WHERE channelNumber = 1");
		final StringBuffer events = new StringBuffer();
		DBRebuilder rebuilder = new DBRebuilder();
		rebuilder.addListener(new RebuildListener() {
			public void rebuildStart() {
				events.append("start ");
			}

			public void nowProcessing(int current, int total) {
				// Each progress step appends current/total, plus a ! if DBRebuilder.getInstance()
				// does not report a rebuild in progress, so the expected string also proves that
				// it does.
				events.append(current + "/" + total + (DBRebuilder.getInstance().isRebuilding() ? " " : "! "));
			}

			public void rebuildEnd() {
				events.append("end");
			}
		});
		rebuilder.rebuild();
		// One progress step per recording file, counted from 1 up to the five files.
		assertEquals("start 1/5 2/5 3/5 4/5 5/5 end", events.toString());
		assertEquals(before, rows());
		assertTrue(!rebuilder.isRebuilding());
	}

	@Test
	public void rebuildKeepsHeaderKeysAndMeasuresCutOffCall() throws Exception {
		// all but the first file in name order carry their row keys
		List all = table.executeListQuery("test", "SELECT * FROM Recording ORDER BY fileName");
		for (int i = 1; i < all.size(); i++) {
			AudioFileMgr.updateFileHeader((Recording) all.get(i));
		}
		// a call cut off by a crash, first of all: a header with neither key nor length, 3.4 s of audio
		Recording cut = new Recording("7", 4, new java.util.Date());
		cut.setStartDate("2024.03.01");
		cut.setStartTime("09:00:00");
		cut.setCodec("PCM");
		cut.setFileName(RecordingStorage.getPath(cut));
		RecordingStorage.makeDirectories(cut);
		try (RandomAccessFile f = new RandomAccessFile(cut.getFileName(), "rw")) {
			new FileHeader().writeRecording(cut, f);
			// 54400 bytes over the 3.4 s named above is 16000 bytes a second; the stored length is
			// expected as 3 whole seconds.
			f.write(new byte[54400]);
		}
		// The rebuild must keep the keys found in headers and must take the cut-off call's length
		// from its audio size.
		new DBRebuilder().rebuild();
		for (int i = 1; i < all.size(); i++) {
			Recording r = (Recording) all.get(i);
			assertEquals(r.getFileName(), table.executeQuery("test", "SELECT fileName FROM Recording WHERE dbKey = " + r.getDbKey()));
		}
		assertEquals("3", table.executeQuery("test", "SELECT callLength FROM Recording WHERE channelNumber = 4"));
		// The five original recordings plus the cut-off one.
		assertEquals(6, table.getRowCount("test"));
		// compressed to Speex (38-byte frames of 20 ms), the same 3.4 s keep their length
		cut.setCodec(SpeexDecoder.NAME);
		try (RandomAccessFile f = new RandomAccessFile(cut.getFileName(), "rw")) {
			// setLength(0) empties the file, so the new header is not followed by the old PCM
			// bytes.
			f.setLength(0);
			new FileHeader().writeRecording(cut, f);
			// 170 frames of 20 ms are 3.4 s again, so the length stays 3 although the audio is
			// only 170 × 38 = 6460 bytes.
			f.write(new byte[170 * SpeexDecoder.FRAME_BYTES]);
		}
		new DBRebuilder().rebuild();
		assertEquals("3", table.executeQuery("test", "SELECT callLength FROM Recording WHERE channelNumber = 4"));
	}

	private String rows() throws Exception {
		// Ordering by dbKey makes two snapshots comparable line for line.
		List l = table.executeListQuery("test", "SELECT * FROM Recording ORDER BY dbKey");
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.size(); i++) {
			Recording r = (Recording) l.get(i);
			b.append(r).append(r.getNotes()).append(r.getRecorderID()).append(r.getCallDirection()).append('\n');
		}
		return b.toString();
	}

	@Test
	public void missingTableRaisesWhatCallersCatch() throws Exception {
		try {
			table.executeListQuery("test", "SELECT * FROM NoSuchTable");
			fail();
		} catch (SQLException e) {
			// TRDatabaseServiceImpl turns this into DbUnavailableException
		}
		try {
			// The failing INSERT stops the script before COMMIT, so the DELETE ahead of it must
			// not take effect and five rows remain.
			DBManager.getMainDB().executeQuerySync("test", "BEGIN; DELETE FROM Recording; INSERT INTO NoSuchTable VALUES (1); COMMIT;");
			fail();
		} catch (SQLite.Exception e) {
			assertTrue(e.getMessage().indexOf("NoSuchTable") > 0);
		}
		assertEquals(5, table.getRowCount("test"));
	}
}
