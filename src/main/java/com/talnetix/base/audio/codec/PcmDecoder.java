package com.talnetix.base.audio.codec;

/**
 * "PCM" is already 16-bit little-endian: whole samples are copied.
 */
class PcmDecoder implements Decoder {

	public String getName() {
		return "PCM";
	}

	public int getExpansionFactor() {
		return 1;
	}

	public int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		int n = inLen & ~1;
		System.arraycopy(in, inOff, out, outOff, n);
		return n;
	}
}
