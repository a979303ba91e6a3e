package com.talnetix.tech.util;

import java.io.File;

import org.apache.log4j.Logger;

/** Encodes a WAV file to MP3 beside it (a.wav gives a.mp3, A.WAV gives A.MP3) with jump3r, a Java port of LAME. */
public class MP3Encoder {
	private static Logger _log = Logger.getLogger("com.talnetix.tech.util");

	/** The MP3 file name for a WAV file: its .wav/.WAV suffix replaced, else .mp3 added. */
	public static String getMP3Name(String wavPath) {
		if (wavPath.endsWith(".wav")) {
			return wavPath.substring(0, wavPath.length() - 4) + ".mp3";
		}
		if (wavPath.endsWith(".WAV")) {
			return wavPath.substring(0, wavPath.length() - 4) + ".MP3";
		}
		return wavPath + ".mp3";
	}

	/** Failures are logged; then no MP3 file is left. */
	public static void convertToMP3(String wavPath) {
		String mp3 = getMP3Name(wavPath);
		try {
			int rc = new de.sciss.jump3r.Main().run(new String[] {"--silent", "--noreplaygain", wavPath, mp3});
			if (rc != 0) {
				_log.warn("MP3 encoding of " + wavPath + " failed (" + rc + ")");
				new File(mp3).delete();
			}
		} catch (Exception e) {
			_log.warn("MP3 encoding of " + wavPath + " failed", e);
			new File(mp3).delete();
		}
	}
}
