package com.talnetix.tech.timer;

import java.util.Vector;

/**
 * Knows every live SafeTimer, so that all can be paused before the system clock is changed and
 * resumed afterwards.
 */
public class SafeTimerMgr {

	private static SafeTimerMgr sInstance = new SafeTimerMgr();

	private final Vector timers = new Vector();
	private boolean changing = false;

	private SafeTimerMgr() {
	}

	public static SafeTimerMgr getInstance() {
		return sInstance;
	}

	/** Adds a timer; returns true if a clock change is under way, so it starts paused. */
	synchronized boolean register(SafeTimer timer) {
		timers.add(timer);
		return changing;
	}

	synchronized void unregister(SafeTimer timer) {
		timers.remove(timer);
	}

	public void timeAboutToChange() {
		Object[] all;
		synchronized (this) {
			changing = true;
			all = timers.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((SafeTimer) all[i]).suspend();
		}
	}

	public void timeFinishedChanging() {
		Object[] all;
		synchronized (this) {
			changing = false;
			all = timers.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((SafeTimer) all[i]).resume();
		}
	}
}
