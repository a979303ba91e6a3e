/*
 * Creates recordings for tests as the recorder would keep them: tone() produces raw samples,
 * store() writes a header and those samples to the path recording storage picks and inserts the
 * row, and hasRow() looks the row up again by database key.
 */
package com.talnetix.dom;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;

import java.io.RandomAccessFile;
import java.util.Date;

/** Makes stored recordings for tests: a .TRC file with PCM audio and its database row. */
public class StoredRecordings {

	/** A 440 Hz tone of the given seconds, 16-bit LE mono 8 kHz. */
	public static byte[] tone(int seconds) {
		// Two bytes per sample at 8000 samples a second is 16000 bytes per second, so tone(2)
		// gives 32000 bytes.
		byte[] pcm = new byte[seconds * 16000];
		for (int i = 0; i < pcm.length / 2; i++) {
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	public static Recording store(Date start, int channel, String from, String to, byte[] pcm) throws Exception {
		Recording rec = new Recording("1", channel, start);
		rec.setFromExtension(from);
		rec.setToExtension(to);
		rec.setCodec("PCM");
		// Whole seconds at 16000 bytes per second, rounded down: the 1600-byte buffers other tests
		// pass give a call length of 0.
		rec.setCallLength(pcm.length / 16000);
		rec.setFileName(RecordingStorage.getPath(rec));
		RecordingStorage.makeDirectories(rec);
		try (RandomAccessFile f = new RandomAccessFile(rec.getFileName(), "rw")) {
			// Empties any file already at this path so no older audio trails the new samples.
			f.setLength(0);
			new FileHeader().writeRecording(rec, f);
			f.write(pcm);
		}
		DBManager.getMainDB().getRecordingTable().insert("TEST", rec);
		return rec;
	}

	public static boolean hasRow(Recording rec) throws Exception {
		// The count comes back as text; anything but "0" counts as present.
		return !"0".equals(DBManager.getMainDB().getRecordingTable()
				.executeQuery("TEST", "SELECT COUNT(*) FROM Recording WHERE dbKey = " + rec.getDbKey()));
	}
}
