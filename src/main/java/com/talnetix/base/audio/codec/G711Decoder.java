/*
 * Expands 8-bit G.711 A-law or mu-law bytes into 16-bit signed little-endian PCM. It looks each
 * byte up in one of two 256-entry tables, both filled once by the static block. The constructor's
 * flag picks the table, and decode writes two output bytes for each input byte.
 */
package com.talnetix.base.audio.codec;

/**
 * ITU-T G.711 A-law ("ALAW") or mu-law ("ULAW"): one byte per sample, expanded through a table.
 */
class G711Decoder implements Decoder {
	private static final short[] ALAW_TABLE = new short[256];
	private static final short[] ULAW_TABLE = new short[256];

	static {
		for (int i = 0; i < 256; i++) {
			int a = i ^ 0x55;
			int seg = (a & 0x70) >> 4;
			int t = (a & 0x0F) << 4;
			t += (seg == 0) ? 8 : 0x108;
			if (seg > 1) {
				t <<= seg - 1;
			}
			ALAW_TABLE[i] = (short) (((a & 0x80) != 0) ? t : -t);

			int u = ~i & 0xFF;
			t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
			ULAW_TABLE[i] = (short) (((u & 0x80) != 0) ? (0x84 - t) : (t - 0x84));
		}
	}

	private final boolean aLaw;

	G711Decoder(boolean aLaw) {
		this.aLaw = aLaw;
	}

	public String getName() {
		return aLaw ? "ALAW" : "ULAW";
	}

	public int getExpansionFactor() {
		return 2;
	}

	public int decode(byte[] in, int inOff, int inLen, byte[] out, int outOff) {
		short[] table = aLaw ? ALAW_TABLE : ULAW_TABLE;
		for (int i = 0; i < inLen; i++) {
			short s = table[in[inOff + i] & 0xFF];
			// The low byte goes first, so out needs 2 * inLen bytes free from outOff.
			out[outOff++] = (byte) s;
			out[outOff++] = (byte) (s >> 8);
		}
		return inLen * 2;
	}
}
