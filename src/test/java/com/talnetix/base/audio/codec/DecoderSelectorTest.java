/*
 * Checks the decoders that DecoderSelector hands out. Both G.711 decoders are compared byte for
 * byte with Java Sound's own converter over all 256 input values. PCM passes through, and codecs
 * without a decoder give null. The shared decode helper sizes its output buffer from the decoder's
 * expansion factor and trims the result to the count that decode returns.
 */
package com.talnetix.base.audio.codec;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

public class DecoderSelectorTest {

	private static byte[] decode(String codec, byte[] in) {
		Decoder d = DecoderSelector.getInstance().getDecoder(codec);
		// The buffer is sized as input length times the expansion factor, but decode may write
		// less, so only the returned count is kept.
		byte[] out = new byte[in.length * d.getExpansionFactor()];
		int n = d.decode(in, 0, in.length, out, 0);
		byte[] r = new byte[n];
		System.arraycopy(out, 0, r, 0, n);
		return r;
	}

	/** Every G.711 byte decodes as Java Sound's own G.711 converter decodes it. */
	@Test
	public void g711DecodesLikeJavaSound() throws Exception {
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++) {
			all[i] = (byte) i;
		}
		AudioFormat pcm = new AudioFormat(8000, 16, 1, true, false);
		AudioFormat.Encoding[] encodings = { AudioFormat.Encoding.ALAW, AudioFormat.Encoding.ULAW };
		String[] names = { "alaw", "ULAW" };
		for (int e = 0; e < 2; e++) {
			// One byte per frame at 8000 frames a second, so the 256-frame reference stream holds
			// each code exactly once.
			AudioFormat g711 = new AudioFormat(encodings[e], 8000, 8, 1, 1, 8000, false);
			AudioInputStream ref = AudioSystem.getAudioInputStream(pcm,
				new AudioInputStream(new ByteArrayInputStream(all), g711, 256));
			assertArrayEquals(names[e], ref.readAllBytes(), decode(names[e], all));
		}
		assertArrayEquals(new byte[] { 8, 0, 0, (byte) 0x82 }, decode("ALAW", new byte[] { (byte) 0xD5, 0x2A }));
		assertArrayEquals(new byte[] { 0, 0, (byte) 0x84, (byte) 0x82 }, decode("ULAW", new byte[] { (byte) 0xFF, 0 }));
	}

	@Test
	public void pcmPassesThroughAndUnsupportedCodecsAreNull() {
		byte[] pcm = { 1, 2, 3, 4, 5 };
		// Five PCM bytes come back as only the first four; the odd fifth byte is not returned.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, decode("Pcm", pcm));
		assertNull(DecoderSelector.getInstance().getDecoder("GSM"));
		assertNull(DecoderSelector.getInstance().getDecoder("hqvq"));
		assertNull(DecoderSelector.getInstance().getDecoder(null));
	}
}
