/*
 * Schedules SafeTimerTasks on a single executor thread and keeps each deadline on System.nanoTime,
 * so a wall clock change cannot move it. A task enters through add and start, and submit hands its
 * remaining delay to the executor. fire runs the task and, for a periodic one, works out and
 * submits the next deadline. The task's package fields hold the state these methods share. While
 * suspended, no future is queued; resume lets each task re-anchor and then submits it again.
 */
package com.talnetix.tech.timer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * A timer like java.util.Timer that survives a change of the system clock: SafeTimerMgr pauses
 * it before the change, and afterwards each task resumes with the delay it had left. Delays run
 * on the monotonic clock.
 */
public class SafeTimer {

	private static Logger logger = Logger.getLogger(SafeTimer.class);

	private final String name;
	private final ScheduledThreadPoolExecutor executor;
	private final List tasks = new ArrayList();
	private boolean suspended = false;
	private boolean cancelled = false;

	public SafeTimer(final boolean isDaemon, final String name) {
		this.name = name;
		executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(isDaemon);
				return t;
			}
		});
		executor.setRemoveOnCancelPolicy(true);
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		// A timer made while SafeTimerMgr is in a clock change starts suspended, so tasks added
		// now only record their delay until resume.
		suspended = SafeTimerMgr.getInstance().register(this);
	}

	public String getName() {
		return name;
	}

	/** Runs the task after delayMs, then every periodMs after each run ends (once if periodMs <= 0). */
	public void schedule(SafeTimerTask task, long delayMs, long periodMs) {
		add(task, delayMs, periodMs, false);
	}

	public void schedule(SafeTimerTask task, long delayMs) {
		add(task, delayMs, 0, false);
	}

	/** Runs the task at first (at once if past), then at first + n * periodMs. */
	public void scheduleAtFixedRate(SafeTimerTask task, Date first, long periodMs) {
		add(task, first.getTime() - System.currentTimeMillis(), periodMs, true);
	}

	/** Stops the timer and drops its tasks; a run in progress completes. */
	public void cancel() {
		synchronized (this) {
			// Setting cancelled under the lock makes a run already inside fire skip its
			// rescheduling; the executor is shut down outside the lock.
			cancelled = true;
			for (Iterator it = tasks.iterator(); it.hasNext();) {
				unschedule((SafeTimerTask) it.next());
			}
			tasks.clear();
		}
		executor.shutdown();
		SafeTimerMgr.getInstance().unregister(this);
	}

	private synchronized void add(SafeTimerTask task, long delayMs, long periodMs, boolean fixedRate) {
		if (cancelled) {
			throw new IllegalStateException("Timer " + name + " already cancelled");
		}
		if (task.isCancelled() || task.scheduled) {
			throw new IllegalStateException("Task " + task + " already scheduled or cancelled");
		}
		task.setTimer(this);
		task.scheduled = true;
		task.fixedRate = fixedRate;
		task.periodMs = periodMs;
		tasks.add(task);
		start(task, Math.max(0, delayMs));
	}

	private void start(SafeTimerTask task, long delayMs) {
		// Bumping the generation makes any runnable still queued for the old schedule return in
		// fire without running the task.
		task.generation++;
		task.deadlineNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(delayMs);
		task.remainingMs = delayMs;
		if (!suspended) {
			submit(task);
		}
	}

	private void submit(final SafeTimerTask task) {
		final int gen = task.generation;
		long delay = Math.max(0, task.deadlineNanos - System.nanoTime());
		task.future = executor.schedule(new Runnable() {
			public void run() {
				fire(task, gen);
			}
		}, delay, TimeUnit.NANOSECONDS);
	}

	private void unschedule(SafeTimerTask task) {
		task.scheduled = false;
		task.generation++;
		if (task.future != null) {
			task.future.cancel(false);
			task.future = null;
		}
	}

	synchronized void remove(SafeTimerTask task) {
		if (tasks.remove(task)) {
			unschedule(task);
		}
	}

	synchronized void reschedule(SafeTimerTask task, long delayMs) {
		if (!cancelled && task.scheduled && tasks.contains(task)) {
			if (task.future != null) {
				task.future.cancel(false);
				task.future = null;
			}
			start(task, Math.max(0, delayMs));
		}
	}

	private void fire(final SafeTimerTask task, int gen) {
		synchronized (this) {
			// A run that came due just as suspend began is dropped here; suspend saved its
			// remainingMs as about zero, so it runs at once after resume.
			if (suspended || gen != task.generation || !task.scheduled) {
				return;
			}
		}
		// A GUI run is only queued on the event thread, so the next deadline below is worked out
		// without waiting for that run to end.
		if (task.isGUITask()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (!task.isCancelled()) {
						runTask(task);
					}
				}
			});
		} else {
			runTask(task);
		}
		synchronized (this) {
			// The generation changes if the task was cancelled or given a new time while it ran;
			// that newer schedule then stands.
			if (gen != task.generation || !task.scheduled || cancelled) {
				return;
			}
			if (task.periodMs <= 0) {
				tasks.remove(task);
				task.scheduled = false;
				task.future = null;
				return;
			}
			long periodNanos = TimeUnit.MILLISECONDS.toNanos(task.periodMs);
			// With periodMs 1000 and a run due at T that takes 300 ms, fixed rate sets T+1000 and
			// fixed delay sets T+1300; a late fixed-rate task gets delay zero in submit and
			// catches up.
			task.deadlineNanos = task.fixedRate ? task.deadlineNanos + periodNanos : System.nanoTime() + periodNanos;
			if (suspended) {
				task.remainingMs = Math.max(0, TimeUnit.NANOSECONDS.toMillis(task.deadlineNanos - System.nanoTime()));
			} else {
				submit(task);
			}
		}
	}

	private void runTask(SafeTimerTask task) {
		try {
			task.run();
		} catch (Throwable t) {
			logger.error("Timer task " + task + " of " + name + " failed", t);
		}
	}

	/** Pauses every task, keeping the delay each had left. */
	void suspend() {
		synchronized (this) {
			if (suspended || cancelled) {
				return;
			}
			suspended = true;
			long now = System.nanoTime();
			for (Iterator it = tasks.iterator(); it.hasNext();) {
				SafeTimerTask task = (SafeTimerTask) it.next();
				// The remaining delay is frozen here: a deadline 4.5 s away stores 4500, and after
				// resume the task runs 4.5 s later.
				task.remainingMs = Math.max(0, TimeUnit.NANOSECONDS.toMillis(task.deadlineNanos - now));
				if (task.future != null) {
					task.future.cancel(false);
					task.future = null;
				}
			}
		}
	}

	/** Tells each task that the clock changed (which re-anchors it), then resumes. */
	void resume() {
		Object[] paused;
		synchronized (this) {
			if (!suspended || cancelled) {
				suspended = false;
				return;
			}
			// The lock is released while timeChanged is called, because it is public and may be
			// overridden; reschedule takes the lock again itself.
			paused = tasks.toArray();
		}
		for (int i = 0; i < paused.length; i++) {
			SafeTimerTask task = (SafeTimerTask) paused[i];
			try {
				task.timeChanged();
			} catch (Throwable t) {
				logger.error("timeChanged of task " + task + " failed", t);
			}
		}
		synchronized (this) {
			suspended = false;
			for (Iterator it = tasks.iterator(); it.hasNext();) {
				SafeTimerTask task = (SafeTimerTask) it.next();
				// Only tasks with no future are submitted. suspend cleared each future, and start
				// does not submit while suspended, so each paused task is queued once.
				if (task.future == null) {
					submit(task);
				}
			}
		}
	}
}
