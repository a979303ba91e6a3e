/*
 * Checks that a SafeTimerMgr time-change pause holds back a scheduled task, and that after the
 * pause only the remaining delay is waited.
 */
package com.talnetix.tech.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SafeTimerTest {

	@Test
	public void taskKeepsRemainingDelayAcrossTimeChange() throws Exception {
		final CountDownLatch ran = new CountDownLatch(1);
		SafeTimer timer = new SafeTimer(true, "test");
		SafeTimerTask task = new SafeTimerTask("test task") {
			public void run() {
				ran.countDown();
				throw new RuntimeException("caught by the timer");
			}
		};
		// The task is due in 600 ms; 200 ms pass before the pause, so about 400 ms remain.
		timer.schedule(task, 600, 0);
		Thread.sleep(200);
		SafeTimerMgr.getInstance().timeAboutToChange();
		Thread.sleep(700);
		assertEquals("paused task must not run", 1, ran.getCount());
		long resumed = System.nanoTime();
		SafeTimerMgr.getInstance().timeFinishedChanging();
		assertTrue(ran.await(2, TimeUnit.SECONDS));
		long waitedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - resumed);
		// About 400 ms remained when the pause began, and the accepted window of 300 to 700 ms
		// brackets that figure.
		assertTrue("ran after " + waitedMs + " ms", waitedMs >= 300 && waitedMs < 700);
		timer.cancel();
	}
}
