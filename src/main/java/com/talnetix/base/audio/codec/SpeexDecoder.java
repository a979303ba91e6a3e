package com.talnetix.base.audio.codec;

import java.io.StreamCorruptedException;

/**
 * "SPEEX": narrowband Speex (jspeex) at a fixed quality, so every 20 ms frame of 160 samples
 * takes FRAME_BYTES bytes. Whole frames are decoded; a partial one waits for the next call.
 */
public class SpeexDecoder implements Decoder {

	public static final String NAME = "SPEEX";
	public static final int MODE = 0;
	public static final int QUALITY = 8;
	public static final int FRAME_SAMPLES = 160;
	public static final int FRAME_BYTES = 38;

	private final org.xiph.speex.SpeexDecoder decoder = new org.xiph.speex.SpeexDecoder();
	private final byte[] pending = new byte[FRAME_BYTES];
	private int pendingLen = 0;

	public SpeexDecoder() {
		decoder.init(MODE, 8000, 1, false);
	}

	public String getName() {
		return NAME;
	}

	public int getExpansionFactor() {
		return (FRAME_SAMPLES * 2 + FRAME_BYTES - 1) / FRAME_BYTES;
	}

	public int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		int start = outOff;
		int end = inOff + inLen;
		while (inOff < end) {
			int n = Math.min(FRAME_BYTES - pendingLen, end - inOff);
			System.arraycopy(in, inOff, pending, pendingLen, n);
			pendingLen += n;
			inOff += n;
			if (pendingLen == FRAME_BYTES) {
				pendingLen = 0;
				try {
					decoder.processData(pending, 0, FRAME_BYTES);
				} catch (StreamCorruptedException e) {
					try {
						decoder.processData(true);
					} catch (StreamCorruptedException lost) {
						// the lost-frame path never reads the stream
					}
				}
				outOff += decoder.getProcessedData(out, outOff);
			}
		}
		return outOff - start;
	}
}
