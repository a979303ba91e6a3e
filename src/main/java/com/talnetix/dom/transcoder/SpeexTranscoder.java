/*
 * Converts stored recordings to Speex in the background. From 60 s after initialise, every 60 s
 * transcodeAll pages through rows whose codec is not Speex, BATCH at a time, rewrites each file
 * with transcode and only then sets the row's codec column. transcode decodes the audio with the
 * decoder the file header names, encodes fixed Speex frames into a .tmp file under the same header
 * and moves it over the original. Keys that fail go into failed and are skipped from then on, and
 * RecorderStatusMgr's transcoding flag is set only while a non-empty batch is being worked.
 */
package com.talnetix.dom.transcoder;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.audio.codec.SpeexDecoder;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.xiph.speex.SpeexEncoder;

/**
 * Once initialised, compresses every minute the stored recordings whose codec is not Speex:
 * each file keeps its header (codec set to SPEEX) and gets Speex audio in place of the old,
 * then the row's codec follows. Waits while archiving or a database rebuild runs.
 */
public class SpeexTranscoder {

	private static final long PERIOD_MS = 60 * 1000L;
	private static final int BATCH = 10;
	private static final String USER = "TRANSCODER";

	private static Logger logger = Logger.getLogger("com.talnetix.dom.transcoder");
	private static SpeexTranscoder instance = null;

	private SafeTimer timer = null;
	/**
	 * Volatile: set by shutdown, read by the timer thread between files.
	 */
	private volatile boolean stopping = false;
	private final Set failed = new HashSet();

	public static synchronized SpeexTranscoder getInstance() {
		if (instance == null) {
			instance = new SpeexTranscoder();
		}
		return instance;
	}

	private SpeexTranscoder() {
	}

	public synchronized void initialise() {
		stopping = false;
		// A second initialise keeps the running timer; after shutdown a new one is made.
		if (timer == null) {
			timer = new SafeTimer(true, "SpeexTranscoder");
			timer.schedule(new SafeTimerTask("Transcode") {
				public void run() {
					transcodeAll();
				}
			}, PERIOD_MS, PERIOD_MS);
		}
	}

	/** Stops after the file in progress. */
	public synchronized void shutdown() {
		stopping = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	void transcodeAll() {
		// The whole round is skipped and tried again at the next period.
		if (RecorderStatusMgr.isArchiving() || RecorderStatusMgr.isDatabaseRebuilding()) {
			return;
		}
		int done = 0;
		boolean busy = false;
		try {
			RecordingTable table = DBManager.getMainDB().getRecordingTable();
			long after = 0;
			for (ArrayList batch = table.getRecordingsNotInCodec(USER, SpeexDecoder.NAME, after, BATCH); !batch.isEmpty()
					&& !stopping; batch = table.getRecordingsNotInCodec(USER, SpeexDecoder.NAME, after, BATCH)) {
				if (!busy) {
					busy = true;
					RecorderStatusMgr.setTranscoding(true);
				}
				for (int i = 0; i < batch.size() && !stopping; i++) {
					Recording rec = (Recording) batch.get(i);
					// The cursor advances over every row, failed ones too, and is passed to the
					// next query as where to continue.
					after = rec.getDbKey();
					Long key = Long.valueOf(after);
					if (failed.contains(key)) {
						continue;
					}
					try {
						transcode(rec);
						// The row changes only after transcode returned; any other exception ends
						// the round in the outer catch.
						table.updateColumn(USER, rec.getDbKey(), "codec", SpeexDecoder.NAME);
						done++;
					} catch (IOException e) {
						failed.add(key);
						logger.error("Cannot transcode " + rec.getFileName(), e);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Transcoding failed", e);
		} finally {
			if (busy) {
				RecorderStatusMgr.setTranscoding(false);
				logger.info("Transcoded " + done + " recordings");
			}
		}
	}

	/**
	 * Rewrites the file with Speex audio (unless its header already names Speex) and sets the
	 * recording's codec. The codec of the audio is the one the file header names.
	 */
	void transcode(Recording rec) throws IOException {
		if (rec.getFileName() == null) {
			throw new IOException("No file for " + rec);
		}
		File file = new File(rec.getFileName());
		File tmp = new File(file.getPath() + ".tmp");
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); RandomAccessFile out = new RandomAccessFile(tmp, "rw")) {
			Recording header = new FileHeader().readRecording(in);
			// A header without a codec is read as PCM.
			String codec = header.getCodec() == null ? "PCM" : header.getCodec();
			Decoder decoder = DecoderSelector.getInstance().getDecoder(codec);
			if (decoder == null) {
				throw new IOException("No decoder for codec " + codec);
			}
			// Audio already in Speex only needs the codec set; the caller still updates the row.
			if (decoder instanceof SpeexDecoder) {
				tmp.delete();
				rec.setCodec(SpeexDecoder.NAME);
				return;
			}
			header.setCodec(SpeexDecoder.NAME);
			// Clears a .tmp left by an earlier run.
			out.setLength(0);
			new FileHeader().writeRecording(header, out);
			SpeexEncoder encoder = new SpeexEncoder();
			encoder.init(SpeexDecoder.MODE, SpeexDecoder.QUALITY, 8000, 1);
			byte[] buf = new byte[8000];
			// Sized by decoded bytes per input byte; example: a factor of 2 needs 16000 bytes for
			// one 8000-byte read.
			byte[] pcm = new byte[buf.length * decoder.getExpansionFactor()];
			byte[] frame = new byte[SpeexDecoder.FRAME_SAMPLES * 2];
			byte[] coded = new byte[SpeexDecoder.FRAME_BYTES * 2];
			int fill = 0;
			// The loop runs on past end of file while a frame is partly filled: len is then the
			// missing part, zero-filled, so the last frame is padded with silence. Example: 100
			// bytes pending of a 320-byte frame add 220 zeros.
			for (int n = in.read(buf); n > 0 || fill > 0; n = in.read(buf)) {
				int len = n > 0 ? decoder.decode(buf, 0, n, pcm, 0) : frame.length - fill;
				if (n <= 0) {
					Arrays.fill(pcm, 0, len, (byte) 0);
				}
				for (int off = 0; off < len;) {
					int k = Math.min(frame.length - fill, len - off);
					System.arraycopy(pcm, off, frame, fill, k);
					fill += k;
					off += k;
					if (fill == frame.length) {
						fill = 0;
						encoder.processData(frame, 0, frame.length);
						out.write(coded, 0, encoder.getProcessedData(coded, 0));
					}
				}
			}
		} catch (IOException e) {
			tmp.delete();
			throw e;
		}
		// A recording removed during encoding is not brought back.
		if (!file.exists()) {
			tmp.delete();
			throw new IOException("Deleted while transcoding");
		}
		// The original is replaced in one step, never left half-written.
		Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		rec.setCodec(SpeexDecoder.NAME);
	}
}
