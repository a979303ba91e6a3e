package com.talnetix.tech.timer;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;

/**
 * A task for a SafeTimer. Like java.util.TimerTask, but it keeps its remaining delay across a
 * change of the system clock. A cancelled task cannot be scheduled again.
 */
public abstract class SafeTimerTask {

	private final String name;
	private boolean cancelled = false;
	private boolean guiTask = false;
	private SafeTimer timer;

	// Scheduling state, guarded by the owning SafeTimer
	boolean scheduled = false;
	boolean fixedRate = false;
	long periodMs = 0;
	long deadlineNanos;
	long remainingMs;
	int generation = 0;
	ScheduledFuture future;

	public SafeTimerTask(String name) {
		this.name = name;
	}

	public abstract void run();

	public String getName() {
		return name;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Stops further runs; a run in progress completes. */
	public boolean cancel() {
		SafeTimer t = timer;
		boolean wasScheduled = scheduled;
		cancelled = true;
		if (t != null) {
			t.remove(this);
		}
		return wasScheduled;
	}

	/** A GUI task runs on the Swing event thread. */
	public void setGUITask(boolean guiTask) {
		this.guiTask = guiTask;
	}

	public boolean isGUITask() {
		return guiTask;
	}

	public void setTimer(SafeTimer timer) {
		this.timer = timer;
	}

	/** Sets the time of the next run (applied now, or when a clock change finishes). */
	public void setTime(Date nextRun) {
		remainingMs = nextRun.getTime() - System.currentTimeMillis();
		SafeTimer t = timer;
		if (t != null) {
			t.reschedule(this, remainingMs);
		}
	}

	/**
	 * Called once the system clock has changed. The next run comes after the delay that was
	 * left when the clock change began, unless setTime was called first.
	 */
	public void timeChanged() {
		SafeTimer t = timer;
		if (t != null) {
			t.reschedule(this, remainingMs);
		}
	}

	public String toString() {
		return name;
	}
}
