/*
 * As a RecorderListener, it turns each recording's start, update and end into callEvent. callEvent
 * matches the recording's from and to extensions against every configured ExtensionEventSettings
 * entry, stamps that entry's last-call time and raises the call events the entry enables. A timer
 * started in the constructor runs checkQuietExtensions each minute against those stamps. Both
 * paths synchronise on the instance, so the shared maps are changed by one of them at a time.
 */
package com.talnetix.dom.oam;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.settings.ExtensionEventSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.RecorderListener;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Raises the extension events of SNMPSettings' ExtensionEventSettings: call start and call end
 * for a call whose from or to extension matches, and "quiet extension" once no matching call
 * has started or ended for the quiet period (hours), counted from start-up or the last call.
 */
public class ExtensionEventNotifier implements RecorderListener {

	private static final long CHECK_MS = 60 * 1000L;
	private static final long HOUR_MS = 3600 * 1000L;
	private static ExtensionEventNotifier instance = null;

	/**
	 * Stands in for the last call of an entry that has seen none, so the quiet period first counts
	 * from construction.
	 */
	private final long started = System.currentTimeMillis();
	/**
	 * Entry extension -> time in ms of its last matching start, update or end.
	 */
	private final Hashtable lastCall = new Hashtable();
	/**
	 * Entries whose quiet event has been raised; a matching call clears them, so each quiet spell
	 * is reported once.
	 */
	private final Set quietReported = new HashSet();
	/** Recordings whose call start was raised: their numbers may become known only in an update. */
	private final Set startRaised = new HashSet();
	private final SafeTimer timer;

	public static synchronized ExtensionEventNotifier getInstance() {
		if (instance == null) {
			instance = new ExtensionEventNotifier();
		}
		return instance;
	}

	private ExtensionEventNotifier() {
		timer = new SafeTimer(true, "ExtensionEventNotifier");
		timer.schedule(new SafeTimerTask("QuietExtensionCheck") {
			public void run() {
				checkQuietExtensions(System.currentTimeMillis());
			}
		}, CHECK_MS, CHECK_MS);
	}

	public void shutdown() {
		timer.cancel();
	}

	public void recordingStarted(Recording rec) {
		callEvent(rec, true);
	}

	public void recordingEnded(Recording rec) {
		callEvent(rec, false);
	}

	public void recordingUpdated(Recording rec) {
		callEvent(rec, true);
	}

	public void recordingStored(Recording rec) {
		// no extension event
	}

	public void startRecordCodeForExtension(String extension) {
		// no extension event
	}

	public void stopRecordCodeForExtension(String extension) {
		// no extension event
	}

	private static ExtensionEventSettings[] events() {
		return EmbeddedDB.getInstance().getSnmpSettings().getExtensionEvents();
	}

	private synchronized void callEvent(Recording rec, boolean start) {
		// An update of a recording whose start was already raised raises nothing again; an update
		// of one that matched nothing so far is handled as its start.
		if (start && startRaised.contains(rec)) {
			return;
		}
		startRaised.remove(rec);
		ExtensionEventSettings[] events = events();
		for (int i = 0; i < events.length; i++) {
			ExtensionEventSettings ees = events[i];
			// The from extension wins when both match: from "201" and to "305" against an entry
			// matching both reports "201".
			String ext = rec.getFromExtension() != null && ees.matches(rec.getFromExtension())
					? rec.getFromExtension()
					: (rec.getToExtension() != null && ees.matches(rec.getToExtension()) ? rec.getToExtension() : null);
			if (ext == null) {
				continue;
			}
			if (start) {
				startRaised.add(rec);
			}
			// Every match resets the quiet timer, even when the entry raises neither call event.
			lastCall.put(ees.getExtension(), Long.valueOf(System.currentTimeMillis()));
			quietReported.remove(ees.getExtension());
			if (start ? ees.isCallStartEvent() : ees.isCallEndEvent()) {
				NotificationUtility.broadcast(start ? NotificationUtility.CALL_STARTED : NotificationUtility.CALL_ENDED, ext);
			}
		}
	}

	synchronized void checkQuietExtensions(long now) {
		ExtensionEventSettings[] events = events();
		for (int i = 0; i < events.length; i++) {
			ExtensionEventSettings ees = events[i];
			String key = ees.getExtension();
			if (!ees.isQuietExtensionEvent() || key == null || quietReported.contains(key)) {
				continue;
			}
			Long last = (Long) lastCall.get(key);
			// Example: with a period of 2 and a last call at T, the first check at or after T +
			// 7,200,000 ms raises the event; a period of 0 raises it at the first check after each
			// call.
			if (now - (last == null ? started : last.longValue()) >= ees.getQuietExtensionPeriod() * HOUR_MS) {
				quietReported.add(key);
				NotificationUtility.broadcast(NotificationUtility.EXTENSION_QUIET, key);
			}
		}
	}
}
