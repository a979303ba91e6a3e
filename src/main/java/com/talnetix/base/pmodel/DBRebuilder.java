package com.talnetix.base.pmodel;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.codec.SpeexDecoder;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Recreates table Recording from the headers of the .TRC files under a folder (the recordings
 * root unless setRebuildPath names another). Listeners hear rebuildStart, nowProcessing per
 * file and, on normal completion only, rebuildEnd. A file keeps the key in its header; files
 * without one are inserted last, so they take no key that another file holds.
 */
public class DBRebuilder {

	private static final int BATCH = 200;

	private static Logger logger = Logger.getLogger("com.talnetix.base.pmodel");

	private static DBRebuilder instance;

	/** Rebuilds running in any instance. */
	private static int running;

	private final DBase db;
	private final Vector listeners = new Vector();
	private String rebuildPath = RecordingStorage.getRoot();

	public static synchronized DBRebuilder getInstance() {
		if (instance == null) {
			instance = new DBRebuilder();
		}
		return instance;
	}

	/** Rebuilds the main database. */
	public DBRebuilder() {
		this(null);
	}

	public DBRebuilder(DBase db) {
		this.db = db;
	}

	public void setRebuildPath(String dir) {
		rebuildPath = dir;
	}

	public void addListener(RebuildListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** True while any rebuild runs. */
	public boolean isRebuilding() {
		synchronized (DBRebuilder.class) {
			return running > 0;
		}
	}

	public void rebuild() throws SQLite.Exception {
		DBase target = db != null ? db : DBManager.getMainDB();
		synchronized (DBRebuilder.class) {
			running++;
		}
		try {
			logger.info("Rebuilding " + target.getPath() + " from " + rebuildPath);
			Object[] ls = listeners.toArray();
			for (int i = 0; i < ls.length; i++) {
				((RebuildListener) ls[i]).rebuildStart();
			}
			File root = new File(rebuildPath);
			int total = scan(root, null, null, null, 0, 0);
			RecordingTable table = target.getRecordingTable();
			List batch = new ArrayList();
			List keyless = new ArrayList();
			table.replaceAll("REBUILD", batch, true);
			scan(root, table, batch, keyless, 0, total);
			table.replaceAll("REBUILD", batch, false);
			table.replaceAll("REBUILD", keyless, false);
			table.buildDateExtnTables("REBUILD");
			logger.info("Rebuild of " + target.getPath() + " done, " + total + " files");
			for (int i = 0; i < ls.length; i++) {
				((RebuildListener) ls[i]).rebuildEnd();
			}
		} catch (SQLException e) {
			throw new SQLite.Exception("Rebuild failed: " + e.getMessage());
		} finally {
			synchronized (DBRebuilder.class) {
				running--;
			}
		}
	}

	/**
	 * Walks dir in name order. Without a table it only counts .TRC files; with one it reads each
	 * header, batches the rows into the table and reports progress. Returns the files seen.
	 */
	private int scan(File dir, RecordingTable table, List batch, List keyless, int done, int total)
			throws SQLException, SQLite.Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return done;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				done = scan(f, table, batch, keyless, done, total);
			} else if (f.getName().toUpperCase().endsWith(RecordingStorage.EXTENSION)) {
				done++;
				if (table != null) {
					read(f, batch, keyless);
					if (batch.size() >= BATCH) {
						table.replaceAll("REBUILD", batch, false);
						batch.clear();
					}
					Object[] ls = listeners.toArray();
					for (int j = 0; j < ls.length; j++) {
						((RebuildListener) ls[j]).nowProcessing(done, total);
					}
				}
			}
		}
		return done;
	}

	private static void read(File f, List batch, List keyless) {
		try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
			Recording rec = new FileHeader().readRecording(file);
			rec.setFileName(f.getPath());
			if (rec.getCallLength() == 0) {
				// a call cut off before its end has no length in its header: its audio tells it
				int bytesPerSecond = "PCM".equalsIgnoreCase(rec.getCodec()) ? 16000
						: SpeexDecoder.NAME.equals(rec.getCodec()) ? SpeexDecoder.FRAME_BYTES * 50 : 8000;
				long audio = file.length() - file.getFilePointer();
				rec.setCallLength((int) ((audio + bytesPerSecond / 2) / bytesPerSecond));
			}
			(rec.getDbKey() > 0 ? batch : keyless).add(rec);
		} catch (IOException e) {
			logger.warn("Skipping unreadable recording " + f + ": " + e.getMessage());
		}
	}
}
