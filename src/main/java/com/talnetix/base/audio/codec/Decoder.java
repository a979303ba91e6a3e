package com.talnetix.base.audio.codec;

/**
 * Turns encoded audio into 16-bit signed little-endian mono PCM at 8 kHz. A decoder serves one
 * stream.
 */
public interface Decoder {

	public String getName();

	/**
	 * Upper bound of decoded bytes per encoded byte; callers size the output buffer with it.
	 */
	public int getExpansionFactor();

	/**
	 * @return the number of PCM bytes written to out
	 */
	public int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff);
}
