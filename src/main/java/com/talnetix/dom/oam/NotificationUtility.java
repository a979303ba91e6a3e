package com.talnetix.dom.oam;

import org.apache.log4j.Logger;

/**
 * Sends a notification of a system event, by its code, through the OAM providers. It never
 * fails its caller: a provider that cannot send logs the error.
 */
public class NotificationUtility {

	public static final int STARTUP = 0;
	public static final int SHUTDOWN = 1;
	public static final int ARCHIVE_STARTED = 10;
	public static final int ARCHIVE_ENDED = 11;
	public static final int DISK_FULL_REMINDER = 12;
	public static final int DISC_FULL = 13;
	public static final int DISC_UNUSABLE = 14;
	public static final int CALL_STARTED = 20;
	public static final int CALL_ENDED = 21;
	public static final int EXTENSION_QUIET = 22;

	private static Logger logger = Logger.getLogger("com.talnetix.dom.oam");

	private NotificationUtility() {
	}

	public static void broadcast(int code) {
		broadcast(code, null);
	}

	/** detail: what the event concerns, such as the extension of a call event. */
	public static void broadcast(int code, String detail) {
		String name = getName(code);
		logger.info("Notification " + code + " " + name + (detail == null ? "" : " " + detail));
		OAMProviderManager.getInstance().notify(code, name, detail);
	}

	static String getName(int code) {
		switch (code) {
		case STARTUP: return "recorderStarted";
		case SHUTDOWN: return "recorderStopping";
		case ARCHIVE_STARTED: return "archiveStarted";
		case ARCHIVE_ENDED: return "archiveEnded";
		case DISK_FULL_REMINDER: return "diskFullReminder";
		case DISC_FULL: return "archiveDiscFull";
		case DISC_UNUSABLE: return "archiveDiscUnusable";
		case CALL_STARTED: return "callStarted";
		case CALL_ENDED: return "callEnded";
		case EXTENSION_QUIET: return "extensionQuiet";
		default: return "event" + code;
		}
	}
}
