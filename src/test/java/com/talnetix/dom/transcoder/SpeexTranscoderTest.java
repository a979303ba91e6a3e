/*
 * Stores a generated tone as a PCM recording, runs the Speex transcoder over all stored
 * recordings, then checks the result end to end. The file must shrink below a quarter of its size,
 * and both the database row and the file header must name SPEEX. The header must still carry the
 * from extension, and the audio after the header must decode back to the original length at a
 * similar level.
 */
package com.talnetix.dom.transcoder;

import static org.junit.Assert.*;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.dom.StoredRecordings;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.GregorianCalendar;

import org.junit.Test;

public class SpeexTranscoderTest {

	/**
	 * Root mean square of the 16-bit little-endian samples in pcm[from..to); the range must be
	 * even in length, and an empty range gives NaN because the division is done in double.
	 */
	private static double rms(byte[] pcm, int from, int to) {
		double sum = 0;
		for (int i = from; i < to; i += 2) {
			// The low byte is masked to unsigned and the high byte stays signed, so the shift
			// carries the sample's sign.
			short s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += (double) s * s;
		}
		return Math.sqrt(sum / ((to - from) / 2));
	}

	/** A stored PCM recording becomes a much smaller Speex file, header and row say so, and it decodes. */
	@Test
	public void storedPcmRecordingBecomesSpeex() throws Exception {
		byte[] pcm = StoredRecordings.tone(2);
		Recording rec = StoredRecordings.store(new GregorianCalendar(1992, 0, 1).getTime(), 3, "300", "400", pcm);
		long before = new File(rec.getFileName()).length();
		SpeexTranscoder.getInstance().transcodeAll();
		assertTrue(new File(rec.getFileName()).length() < before / 4);
		assertEquals("SPEEX", DBManager.getMainDB().getRecordingTable().executeQuery("TEST",
				"SELECT codec FROM Recording WHERE dbKey = " + rec.getDbKey()));
		byte[] audio;
		try (RandomAccessFile f = new RandomAccessFile(rec.getFileName(), "r")) {
			Recording header = new FileHeader().readRecording(f);
			assertEquals("SPEEX", header.getCodec());
			assertEquals("300", header.getFromExtension());
			// Everything from the file pointer after the header to the end of the file is taken as
			// encoded audio.
			audio = new byte[(int) (f.length() - f.getFilePointer())];
			f.readFully(audio);
		}
		Decoder d = DecoderSelector.getInstance().getDecoder("SPEEX");
		// The buffer is sized by the decoder's expansion factor so the decoded PCM fits.
		byte[] out = new byte[audio.length * d.getExpansionFactor()];
		int n = d.decode(audio, 0, audio.length, out, 0);
		assertEquals(pcm.length, n);
		// Only the second half is compared: for 64000 decoded bytes that is offsets 32000 to
		// 64000. The ratio of the levels must stay between 0.7 and 1.3.
		double ratio = rms(out, n / 2, n) / rms(pcm, n / 2, n);
		assertTrue("level ratio " + ratio, ratio > 0.7 && ratio < 1.3);
	}
}
