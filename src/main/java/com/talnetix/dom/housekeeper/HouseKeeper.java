/*
 * Once initialise has started the daemon timer, houseKeep runs each minute and removes recordings
 * oldest first. Each removal goes through delete, which drops the database row, then the audio
 * file, then any folders left empty. houseKeeping and the status manager's flag are raised only
 * when a first recording is actually deleted and are lowered in the finally block, so a run that
 * deletes nothing leaves the status untouched.
 */
package com.talnetix.dom.housekeeper;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.File;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Every minute deletes (file and row) the recordings older than GeneralSettings'
 * maxCallLifetime days when that is set, then the oldest ones while the recordings disk is
 * full. Waits while archiving or a database rebuild runs.
 */
public class HouseKeeper {

	/**
	 * A disk reported at 100 percent or more counts as full.
	 */
	static final int FULL_PERCENT = 100;
	private static final long PERIOD_MS = 60 * 1000L;
	private static final long DAY_MS = 24 * 3600 * 1000L;
	private static final String USER = "HOUSEKEEPER";

	private static Logger logger = Logger.getLogger("com.talnetix.dom.housekeeper");
	private static HouseKeeper instance = null;

	private SafeTimer timer = null;
	/**
	 * Volatile because isHouseKeeping may be read on other threads while the timer thread sets it.
	 */
	private volatile boolean houseKeeping = false;

	public static synchronized HouseKeeper getInstance() {
		if (instance == null) {
			instance = new HouseKeeper();
		}
		return instance;
	}

	HouseKeeper() {
	}

	public synchronized void initialise() {
		if (timer == null) {
			timer = new SafeTimer(true, "HouseKeeper");
			timer.schedule(new SafeTimerTask("HouseKeeping") {
				public void run() {
					houseKeep();
				}
			}, PERIOD_MS, PERIOD_MS);
		}
	}

	public synchronized void shutdown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public boolean isHouseKeeping() {
		return houseKeeping;
	}

	/** Used percentage of the recordings disk, read afresh. */
	int diskPercentage() {
		RecorderStatusMgr.refreshDiskSpace();
		return RecorderStatusMgr.getDiskPercentage();
	}

	void houseKeep() {
		if (RecorderStatusMgr.isArchiving() || RecorderStatusMgr.isDatabaseRebuilding()) {
			return;
		}
		int lifetime = EmbeddedDB.getInstance().getGeneralSettings().getMaxCallLifetime();
		// An int of days times a long gives a long, so it cannot overflow: 30 days gives now minus
		// 2,592,000,000 ms. Zero or less means no age limit.
		Date cutoff = lifetime > 0 ? new Date(System.currentTimeMillis() - lifetime * DAY_MS) : null;
		int deleted = 0;
		try {
			RecordingTable table = DBManager.getMainDB().getRecordingTable();
			for (Recording rec = table.getOldestRecording(USER); rec != null; rec = table.getOldestRecording(USER)) {
				boolean expired = cutoff != null && rec.getStartDateTime().before(cutoff);
				// The disk is read afresh only for a recording that has not expired, and each read
				// sees the space freed by earlier deletions.
				if (!expired && diskPercentage() < FULL_PERCENT) {
					break;
				}
				if (!houseKeeping) {
					houseKeeping = true;
					RecorderStatusMgr.setHouseKeeping(true);
				}
				delete(table, rec);
				deleted++;
			}
		} catch (Exception e) {
			logger.error("Housekeeping failed", e);
		} finally {
			if (houseKeeping) {
				houseKeeping = false;
				RecorderStatusMgr.setHouseKeeping(false);
				logger.info("Housekeeping deleted " + deleted + " recordings");
			}
		}
	}

	private void delete(RecordingTable table, Recording rec) throws Exception {
		// A row that cannot be deleted ends the whole run through the catch in houseKeep, before
		// its file is touched.
		if (!table.deleteRecording(USER, rec.getDbKey())) {
			throw new IllegalStateException("Cannot delete row of " + rec);
		}
		RecorderStatusMgr.decrementNumberOfRecordings();
		File file = new File(rec.getFileName() != null ? rec.getFileName() : RecordingStorage.getPath(rec));
		if (file.exists() && !file.delete()) {
			logger.warn("Cannot delete " + file);
		}
		// Empty day and hour folders go too, up to the recordings root.
		File root = new File(RecordingStorage.getRoot()).getAbsoluteFile();
		// File.delete removes only an empty folder, so the walk stops at the first folder still
		// holding files, at the root, or outside it: for root/d/h/x, h goes if empty, then d, and
		// the walk ends at root.
		for (File dir = file.getAbsoluteFile().getParentFile(); dir != null && !dir.equals(root)
				&& dir.getPath().startsWith(root.getPath()) && dir.delete(); dir = dir.getParentFile()) {
		}
	}
}
