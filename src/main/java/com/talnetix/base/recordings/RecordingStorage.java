package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;

import java.io.File;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * Places recording files under the recordings root: system property tr.calls (default
 * /var/calls/), one file per start second and channel, in a folder per day and hour; names
 * sort in start and channel order.
 */
public class RecordingStorage {

	public static final String CALLS_PROPERTY = "tr.calls";
	public static final String EXTENSION = ".TRC";

	private static Logger logger = Logger.getLogger("com.talnetix.base.recordings");

	private RecordingStorage() {
	}

	/** The recordings root, always ending with '/'. */
	public static String getRoot() {
		String root = System.getProperty(CALLS_PROPERTY, "/var/calls/");
		return root.endsWith("/") ? root : root + "/";
	}

	public static String getPath(Recording rec) {
		String stamp = new SimpleDateFormat("yyyy/MM/dd/HH/HHmmss").format(rec.getStartDateTime());
		return getRoot() + stamp + "_" + String.format("%03d", rec.getChannelNumber()) + EXTENSION;
	}

	public static void makeDirectories(Recording rec) {
		File dir = new File(getPath(rec)).getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			logger.error("Cannot create folder " + dir);
		}
	}
}
