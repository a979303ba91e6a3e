// Stand-in for the telephony card's DSP audio output (plays "hqvq" audio on the card).
// It counts and logs what it is given and, when system property tr.dspout names a file, appends
// the bytes to it.
package com.talnetix.dom.telephony.dsp;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DspPlayer {
	private static Logger logger = Logger.getLogger("com.talnetix.dom.telephony.dsp");
	private boolean enabled = false;
	private long bytesPlayed = 0;

	public synchronized void enablePlayback() {
		enabled = true;
		logger.debug("DSP playback enabled");
	}

	public synchronized void disablePlayback() {
		enabled = false;
		logger.debug("DSP playback disabled after " + bytesPlayed + " bytes");
	}

	public synchronized void addPlaybackData(byte[] data) {
		if (!enabled) {
			return;
		}
		bytesPlayed += data.length;
		String file = System.getProperty("tr.dspout");
		if (file == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data);
		} catch (IOException e) {
			logger.error("DSP stand-in can not write " + file + ": " + e.getMessage());
		}
	}
}
