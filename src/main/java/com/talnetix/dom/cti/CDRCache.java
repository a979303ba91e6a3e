package com.talnetix.dom.cti;

import com.talnetix.app.bom.Recording;
import com.talnetix.dom.recorder.RecorderListener;

import java.util.LinkedList;

/**
 * Keeps the recordings stored in the last hour (at most MAX) so that an SMDR record, which the
 * PBX sends after the call, can be matched to the latest one of its extension.
 */
public class CDRCache implements RecorderListener {

	static final int MAX = 500;
	static final long KEEP_MS = 3600 * 1000L;

	private final LinkedList recent = new LinkedList();
	private final LinkedList storedAt = new LinkedList();

	public synchronized void recordingStored(Recording rec) {
		recent.addFirst(rec);
		storedAt.addFirst(Long.valueOf(System.currentTimeMillis()));
		long old = System.currentTimeMillis() - KEEP_MS;
		while (recent.size() > MAX || ((Long) storedAt.getLast()).longValue() < old) {
			recent.removeLast();
			storedAt.removeLast();
		}
	}

	/** Takes out and returns the latest recording with this from or to extension, or null. */
	public synchronized Recording take(String extension) {
		for (int i = 0; i < recent.size(); i++) {
			Recording rec = (Recording) recent.get(i);
			if (extension.equals(rec.getFromExtension()) || extension.equals(rec.getToExtension())) {
				recent.remove(i);
				storedAt.remove(i);
				return rec;
			}
		}
		return null;
	}

	public void recordingStarted(Recording rec) {
		// only stored recordings are matched
	}

	public void recordingUpdated(Recording rec) {
		// only stored recordings are matched
	}

	public void recordingEnded(Recording rec) {
		// kept from recordingStored, which comes first
	}

	public void startRecordCodeForExtension(String extension) {
		// not a recording
	}

	public void stopRecordCodeForExtension(String extension) {
		// not a recording
	}
}
