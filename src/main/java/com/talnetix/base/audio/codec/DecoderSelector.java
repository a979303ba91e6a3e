package com.talnetix.base.audio.codec;

import java.util.Locale;

/**
 * Gives a new decoder for a codec name (case-insensitive), or null when the codec is not
 * supported.
 */
public class DecoderSelector {
	private static DecoderSelector instance = new DecoderSelector();

	private DecoderSelector() {
	}

	public static DecoderSelector getInstance() {
		return instance;
	}

	public Decoder getDecoder(String codecName) {
		if (codecName == null) {
			return null;
		}
		String name = codecName.toUpperCase(Locale.ROOT);
		if (name.equals("PCM")) {
			return new PcmDecoder();
		}
		if (name.equals("ALAW")) {
			return new G711Decoder(true);
		}
		if (name.equals("ULAW")) {
			return new G711Decoder(false);
		}
		if (name.equals(SpeexDecoder.NAME)) {
			return new SpeexDecoder();
		}
		return null;
	}
}
