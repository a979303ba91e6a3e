/*
 * Stores three recordings, shortens the maximum call lifetime so only the earliest is past it, and
 * runs the housekeeper with disk usage faked as full on the first reading and 50 afterwards. The
 * expired recording must lose its file, folder and row, the oldest remaining one must go for
 * space, and the newest must stay.
 */
package com.talnetix.dom.housekeeper;

import static org.junit.Assert.*;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.StoredRecordings;

import java.io.File;
import java.util.GregorianCalendar;

import org.junit.Test;

public class HouseKeeperTest {

	/** A recording past its lifetime goes, then the oldest one while the disk reads full. */
	@Test
	public void deletesExpiredThenOldestWhileDiskFull() throws Exception {
		Recording expired = StoredRecordings.store(new GregorianCalendar(1990, 0, 1).getTime(), 1, "100", "200",
				new byte[1600]);
		Recording oldest = StoredRecordings.store(new GregorianCalendar(1991, 0, 1).getTime(), 1, "100", "200",
				new byte[1600]);
		Recording kept = StoredRecordings.store(new GregorianCalendar(1991, 0, 2).getTime(), 1, "100", "200",
				new byte[1600]);
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		int lifetime = gs.getMaxCallLifetime();
		// Whole days from a point between the first and second recordings up to now, so only the
		// first is older than the limit.
		gs.setMaxCallLifetime((int) ((System.currentTimeMillis()
				- new GregorianCalendar(1990, 6, 1).getTimeInMillis()) / (24 * 3600 * 1000L)));
		final int[] asked = { 0 };
		try {
			new HouseKeeper() {
				int diskPercentage() {
					// Full on the first reading and 50 on every later one; two readings in all
					// show usage was checked once more after a removal for space.
					return asked[0]++ == 0 ? HouseKeeper.FULL_PERCENT : 50;
				}
			}.houseKeep();
		} finally {
			gs.setMaxCallLifetime(lifetime);
		}
		assertEquals(2, asked[0]);
		assertFalse(StoredRecordings.hasRow(expired));
		assertFalse(new File(expired.getFileName()).exists());
		assertFalse(new File(expired.getFileName()).getParentFile().exists());
		assertFalse(StoredRecordings.hasRow(oldest));
		assertFalse(new File(oldest.getFileName()).exists());
		assertTrue(StoredRecordings.hasRow(kept));
		assertTrue(new File(kept.getFileName()).exists());
	}
}
