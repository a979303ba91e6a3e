/*
 * Burns recordings to CD or DVD, one disc per pass, by building each disc's image in a temporary
 * directory. archiveCalls drives the passes. For each pass, doArchive waits for a usable disc
 * through ensureMediaInserted and seeds the temporary directory with the database and logs already
 * on that disc. It then adds recordings to a path list and the archive database until the disc's
 * space runs out, burns the image and checks the result. After a good burn, recordings are deleted
 * or marked archived as the flags say. Every loop polls the cancelled flag, so cancelArchive stops
 * work at the next check.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.os.MediaInfoProcessObject;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.Environment;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Manages archiving of recordings to disc.
 * 
 */
public class MediaArchiver extends ArchiveDevice {

	/**
	 * Number of counted recordings per SQL transaction; it also sizes the duplicate-name set.
	 */
	private static final int BATCH_SIZE = 50;

	/**
	 * Plain ol' constructor.
	 * 
	 * @param fetcher
	 * @param listener
	 * @param markCalls
	 * @param deleteCalls
	 * @param manualArchive
	 */
	public MediaArchiver(RecordingFetcher fetcher, ArchiveListener listener, boolean markCalls, boolean deleteCalls,
			boolean manualArchive) {
		super(fetcher, listener, markCalls, deleteCalls, manualArchive);

		// A missing "os" property counts as linux; any other value makes construction fail.
		final String os = Environment.getInstance().getProperty("os", "linux");
		if (os.equals("linux")) {
			setTargetDir(SystemInfo.DVD_MOUNT_POINT + "/");
			setTmpDir(IMAGE_DIR);
			cancelled = false;
		} else {
			throw new RuntimeException("Not Implemented");
		}
	}

	public void cancelArchive() {
		cancelled = true;
	}

	/**
	 * Manual mode keeps asking for fresh discs while recordings remain and no cancel has come.
	 * Automatic mode fills at most one disc and reports any remainder through moreToArchive. The
	 * listener hears cancelled or completed, or failed when an exception escapes. The temporary
	 * directory is cleared on every exit path.
	 */
	public void archiveCalls() {
		int discNumber = 1;

		try {
			if (isManualArchive()) {
				while (getFetcher().hasMoreRecordings() && !cancelled) {
					logger.info("Starting manual archive to a disc "+discNumber+" ...");
					clearDir(getTmpDir());
					doArchive(discNumber);
					logger.info("Completed manual archive to a disc "+discNumber);
					discNumber++;

					// Both lists are reset between discs, before the next doArchive records into
					// them again.
					archivedFileNames.resetForWriting();
					archivedDbKeys.resetForWriting();
				}
			} else {
				logger.info("Starting automatic archive to a disc ...");
				if (getFetcher().hasMoreRecordings() && !cancelled) {
					clearDir(getTmpDir());
					doArchive(1);
				}
				logger.info("Completed automatic archive to a disc");
			}

			if (getListener() != null) {
				if (cancelled) {
					getListener().archiveCancelled();
				} else {
					getListener().archiveCompleted(moreToArchive);
				}
			}
		} catch (Exception e) {
			logger.error("Archive to disc failed", e);
			if (getListener() != null) {
				listener.archiveFailed(StringUtils.printf(Messages.getString("MediaArchiver.ArchiveFailed_4"), e
						.getMessage()));
			}
		}
		clearDir(getTmpDir()); // cleanup
	}

	private void doArchive(int cdNumber) throws Exception {
		// ensure usable media is inserted
		MediaInfoProcessObject mediaInfo = ensureMediaInserted(cdNumber);

		// Cancelled is tested before the null check, so a cancel during the disc prompt returns
		// quietly instead of failing.
		if (cancelled) {
			if (logger.isDebugEnabled()) {
				logger.debug("Archive cancelled");
			}
			return;
		} else if (mediaInfo == null) {
			logger.warn("Can not determine media parameters. Abandoning archive.");
			throw new FatalArchiveException("Can not determine media parameters");
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("Archive media ready: "+mediaInfo.toString());
			}
			if (getListener() != null) {
				getListener().updateProgress(Messages.getString("MediaArchiver.Preparing_Image_14")); //$NON-NLS-1$
			}
		}

		// copy archive database to tmp dir
		// - creates a small db if not detected
		getExistingDbAndLogs();

		// create database connections
		DBase db = null;
		RecordingTable table = null;

		try {
			if (logger.isDebugEnabled()) {
				// batchNo advances only when debug logging is on, so it numbers log lines and
				// nothing else.
				logger.debug("Batch=" + batchNo++);
			}
			db = DBManager.getDB(getTmpDir() + ARCH_DB);
			table = db.getRecordingTable();
		} catch (SQLite.Exception e) {
			DBManager.closeDB(getTmpDir() + ARCH_DB);
			logger.error("Cannot open archive database: ", e); //$NON-NLS-1$
			throw e;
		}

		// create isoFile image, clear previous entries
		fileNamesInBatch.clear();
		cdImage = new CDImage(getTmpDir() + "CDPathList");
		cdImage.addDatabase(getTmpDir() + ARCH_DB);
		File dir = new File(tmpDir);
		// Log files in the temporary directory go into the image with the database, and their
		// total size is charged against the disc below.
		String[] fileNames = dir.list(new LogFilenameFilter());

		for (int idx = 0; idx < fileNames.length; idx++) {
			cdImage.addLogFile(tmpDir + fileNames[idx]);
		}
		long logFileSize = 0;
		for (int idx = 0; idx < fileNames.length; idx++) {
			File logFile = new File(tmpDir + fileNames[idx]);
			logFileSize += logFile.length();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Log file(s) file size (bytes): "+logFileSize);
		}

		// check current db size
		long dbFileSize = 0;
		File dbFile = new File(getTmpDir() + ARCH_DB);
		dbFileSize = dbFile.length();
		if (logger.isDebugEnabled()) {
			logger.debug("Initial DB file size (bytes): "+dbFileSize);
		}

		// start SQL statement
		int batchSize = 0;
		int callsProcessed = 0;
		long usedSpace = mediaInfo.getSpaceUsedInBytes();
		long maxSpace = mediaInfo.getMaxSpace();
		if (logger.isDebugEnabled()) {
			logger.debug("Space on media(bytes): used "+usedSpace+", max "+maxSpace);
		}
		// The starting budget is what the disc already holds plus the database and logs to be
		// rewritten: 300 MB used, a 2 MB database and 1 MB of logs give 303 MB before any
		// recording.
		usedSpace += dbFileSize + logFileSize;
		StringBuffer batch = new StringBuffer();
		table.addBeginTransactionSQL(batch);

		// mount disc so files already on it can be detected
		try {
			// A failed mount is ignored and the loop still runs.
			SystemInfo.getInstance().mountDisc();
		} catch (SettingsUpdateException e) {
		}

		// Space is tested before each recording's size is added, so the last recording taken can
		// carry usedSpace past maxSpace: with max 100, used 95 and a 10-byte file, the total
		// becomes 105 and the loop then ends.
		while (getFetcher().hasMoreRecordings() && usedSpace < maxSpace && !cancelled) {
			Recording rec = getFetcher().getNextRecording();
			String archiveFileName = getTargetDir() + getArchivePath(rec.getFileName());

			// Recordings already on the disc are only marked archived. They get no path-list entry
			// and no insert, and because continue skips the update at the loop's end, no space
			// charge.
			if (FileMgr.fileExists(archiveFileName)) {
				// File already in archive, mark copied
				recordingArchived(rec.getDbKey(), rec.getFileName());
				++batchSize;
				++callsProcessed;
				continue;
			}

			// A name repeated within the current batch is skipped without being marked archived.
			// The set is cleared at each flush, so repeats across batches are not caught here.
			if (fileNamesInBatch.contains(rec.getFileName())) {
				continue;
			} else {
				fileNamesInBatch.add(rec.getFileName());
			}

			// add file name to pathlist
			cdImage.addRecording(rec.getFileName());

			recordingArchived(rec.getDbKey(), rec.getFileName());
			table.addInsertSQL(rec, batch);
			++batchSize;
			++callsProcessed;

			// Flushes once 50 recordings are counted, including ones already on the disc (the count
			// passes 50 when the 50th is one of those). That can produce a transaction holding fewer
			// than 50 inserts.
			if (batchSize >= BATCH_SIZE) {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("Batch=" + batchNo++);
					}
					table.addEndTransactionSQL(batch);
					// Runs the whole batch synchronously as one transaction. A SQLite failure
					// closes the database and rethrows as a new SQLite.Exception carrying the same
					// message.
					db.executeQuerySync("Archiver", batch.toString());
					if (getListener() != null) {
						// update progress 
						getListener().updateProgress(
								StringUtils.printf(Messages.getString("MediaArchiver.Preparing_Image._Processed_%d_calls_25"),
										callsProcessed));
					}
				} catch (SQLite.Exception e) {
					DBManager.closeDB(getTmpDir() + ARCH_DB); 
					logger.error("Cannot insert records to archive database: ", e); //$NON-NLS-1$
					throw new SQLite.Exception(e.getMessage());
				}
				// A new transaction begins at once, so inserts after this flush land in the next
				// batch.
				batchSize = 0;
				batch = new StringBuffer();
				fileNamesInBatch.clear();
				table.addBeginTransactionSQL(batch);
				// give a chance to breath
				Thread.sleep(500);
			}

			usedSpace += getFileSize(rec);
			// The database file grows as batches are written, so its old size is swapped for the
			// current length rather than added again.
			usedSpace -= dbFileSize;
			dbFileSize = dbFile.length();
			usedSpace += dbFileSize;
		}

		try {
			SystemInfo.getInstance().unMountDisc();
		} catch (SettingsUpdateException e) {
		}
		// Taken before the last flush and the burn; if either later throws, archiveCalls reports
		// failure instead of this value.
		moreToArchive = getFetcher().hasMoreRecordings() && !cancelled;

		// finish last SQL statement
		if (batchSize > 0) {
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("Batch=" + batchNo++);
				}
				table.addEndTransactionSQL(batch);
				db.executeQuerySync("Archiver", batch.toString());
			} catch (SQLite.Exception e) {
				DBManager.closeDB(getTmpDir() + ARCH_DB); //$NON-NLS-1$
				logger.error("Cannot insert records to archive database: ", e); //$NON-NLS-1$
				throw new SQLite.Exception(e.getMessage());
			}
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Build date/extension cache for archive database");
		}

		try {
			// create date/ext table to speed up calls pages
			table.buildDateExtnTables("ARCHIVER");
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Building date/extension cache on archive failed");
			}
			// ignore error here, page just wont be efficient
		}

		// close db & isoFile 
		DBManager.closeDB(getTmpDir() + ARCH_DB); 
		cdImage.close();
		// On cancel the image is built and closed but never burned, and nothing is deleted or
		// marked.
		if (cancelled) {
			return;
		}

		if (getListener() != null) {
			// Only CDs get the drive-tray note in the burn message; other media get an empty
			// argument.
			if (!mediaInfo.isCD()) {
				getListener().updateProgress(StringUtils.printf(Messages.getString("MediaArchiver.Burning_CD_33"), "")); //$NON-NLS-1$
			} else {
				getListener().updateProgress(
						StringUtils.printf(Messages.getString("MediaArchiver.Burning_CD_33"),
								Messages.getString("MediaArchiver.Drive_tray_open_close"))); //$NON-NLS-1$
			}
		}

		if (mediaInfo.isCD()) {
			logger.info("Burning CD ...");
			logger.info("Total bytes for recordings (bytes): "+usedSpace);
			SystemInfo.getInstance().burnCD();
		} else {
			logger.info("Burning DVD ...");
			logger.info("Total bytes for recordings (bytes): "+usedSpace);
			SystemInfo.getInstance().burnDVD();
		}
		
		// Success is judged only by whether the media mounts again afterwards. A failure throws,
		// so deleting and marking run only after an accepted burn.
		if (!isBurnOk()) {
			logger.error("Disc burn failed. Possible bad media.");
			throw new FatalArchiveException("Bad disc write.");
		}
		
		if (getListener() != null) {
			getListener().updateProgress(Messages.getString("MediaArchiver.Burn_Successful.._updating_database_35"));
		}

		// When both flags are set, deleting runs before marking.
		if (isDeleteCalls()) {
			if (getListener() != null) {
				getListener().updateProgress(Messages.getString("MediaArchiver.Removing_calls"));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Deleting archived files");
			}
			deleteRecordings();
		}

		if (isMarkCalls()) {
			if (getListener() != null) {
				getListener().updateProgress(Messages.getString("MediaArchiver.Updating_DB"));
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Marking archived files as Archived");
			}
			tagAsArchived();
		}
	}

	/**
	 * Loops until a disc locks and mounts, has a supported format, is not an old-format CD and
	 * still has room. Each rejection broadcasts a notification, unlocks the drawer and asks the
	 * listener for another disc. The method returns null when the drawer cannot be locked. On
	 * cancel it returns whatever media was last read, which doArchive ignores because it tests
	 * cancelled first. For any disc after the first, the method begins by asking for a new disc.
	 */
	private MediaInfoProcessObject ensureMediaInserted(int cdNumber) {
		MediaInfoProcessObject mediaInfo = null;

		SystemInfo.getInstance().unlockCDDrawSync();
		if (cdNumber > 1) {
			getListener().insertCD(Messages.getString("MediaArchiver.CD_Full_11"), cdNumber);
		}
		while (!cancelled) {
			if (!SystemInfo.getInstance().lockCDDrawSync()) {
				if (logger.isDebugEnabled()) {
					logger.debug("Cannot lock the drive draw.");
				}
				// no disc is taken, not even one that an earlier pass rejected
				mediaInfo = null;
				break;
			}
			
			final String os = Environment.getInstance().getProperty("os", "linux");

			// On a non-linux setting the loop stops without reading media, leaving mediaInfo as it
			// was.
			if (!os.equals("linux")) {
				break;
			}

			mediaInfo = SystemInfo.getInstance().getMediaInfo();

			if (!mediaInfo.isMediaMounted()) {
				NotificationUtility.broadcast(NotificationUtility.DISC_UNUSABLE);
				SystemInfo.getInstance().unlockCDDrawSync();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				SystemInfo.getInstance().unlockCDDrawSync();
				getListener().insertCD(Messages.getString("MediaArchiver.No_CD_in_Drive_9"), cdNumber);
				continue;
			}

			// make sure it's a format a system can use
			if (!mediaInfo.isSupportedFormat()) {
				NotificationUtility.broadcast(NotificationUtility.DISC_UNUSABLE);
				SystemInfo.getInstance().unlockCDDrawSync();
				getListener().insertCD(Messages.getString("MediaArchiver.Unsupported_Media_Type"), cdNumber);
				continue;
			}

			// old-format CDs are rejected
			if (isOldCd(mediaInfo)) {
				NotificationUtility.broadcast(NotificationUtility.DISC_UNUSABLE);
				SystemInfo.getInstance().unlockCDDrawSync();
				getListener().insertCD(Messages.getString("MediaArchiver.Cannot_Archive_on_OLD_TR_CD__s_2"), cdNumber);
				continue;
			}

			long usedSpace = 0;

			try {
				SystemInfo.getInstance().mountDisc();
				usedSpace = SystemInfo.getInstance().getDiscSpaceUsed();
				// A negative reading means usage could not be found. Charging the full capacity
				// then fails the space test below, so the disc is refused as full.
				if (usedSpace < 0) {
					// need to figure out a cheat to get current usage
					usedSpace = mediaInfo.getMaxSpace();
				} else {
					mediaInfo.setBlank(false);
				}
				mediaInfo.setSpaceUsed(usedSpace);
				SystemInfo.getInstance().unMountDisc();
			} catch (SettingsUpdateException e) {
			}

			// When mounting failed above, usedSpace is still 0 here and the disc passes as having
			// room.
			long maxSpace = mediaInfo.getMaxSpace();
			if (usedSpace < maxSpace) {
				break;
			}

			NotificationUtility.broadcast(NotificationUtility.DISC_FULL);
			SystemInfo.getInstance().unlockCDDrawSync();
			getListener().insertCD(Messages.getString("MediaArchiver.CD_Full_11"), cdNumber);
		}

		return mediaInfo;
	}

	/**
	 * On linux, the media is read again after the burn and an unmounted disc counts as a failed
	 * write; other settings always pass.
	 */
	private boolean isBurnOk() {
		MediaInfoProcessObject mediaInfo = null;

		final String os = Environment.getInstance().getProperty("os", "linux");
		if (os.equals("linux")) {
			mediaInfo = SystemInfo.getInstance().getMediaInfo();
			if (!mediaInfo.isMediaMounted()) {
				logger.warn("Can not mount DVD after burn.");
				return false;
			}
		}
		return true;
	}

	/**
	 * A CD counts as old-format when a DIR00001 entry exists under the target directory while
	 * mounted; non-CD media never do. On any error it unmounts and returns the value found so far.
	 */
	private boolean isOldCd(MediaInfoProcessObject mediaInfo) {
		boolean oldCD = false;

		if (!mediaInfo.isCD()) {
			return false;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Checking if DIR00001 exists");
		}
		try {
			SystemInfo.getInstance().mountDisc();
			if (new File(getTargetDir() + "DIR00001").exists()) {
				oldCD = true;
			}
			SystemInfo.getInstance().unMountDisc();
		} catch (Exception e) {
			try {
				SystemInfo.getInstance().unMountDisc();
			} catch (SettingsUpdateException e1) {
			}
		}
		return oldCD;
	}

	/**
	 * Copies the logs and archive database from the inserted disc so the new image extends them.
	 * If any step fails, as on a blank disc, the temporary copy is replaced by a newly created
	 * database. Only a failure to create that database throws.
	 */
	private void getExistingDbAndLogs() throws FatalArchiveException {
		try {
			SystemInfo.getInstance().mountDisc();
			copyLogs(getTargetDir());
			archiveLogs();
			copyArchDB(getTargetDir());
			SystemInfo.getInstance().unMountDisc();
		} catch (Exception e) {
			if (logger.isDebugEnabled()) {
				logger.debug("CD Blank or problem so just use blank DB");
			}
			try {
				SystemInfo.getInstance().unMountDisc();
			} catch (SettingsUpdateException e1) {
			}
			archiveLogs();

			// create blank database
			// maybe a problem on disc so just overwrite
			try {
				// The database is closed before its file is deleted, then opened and closed again
				// to leave a new database at the same path.
				DBManager.closeDB(getTmpDir() + ARCH_DB);
				new File(getTmpDir() + ARCH_DB).delete();
				DBManager.getDB(getTmpDir() + ARCH_DB);
				DBManager.closeDB(getTmpDir() + ARCH_DB);
			} catch (Exception e1) {
				throw new FatalArchiveException(e1);
			}
		}
	}

	/**
	 * Names already taken into the current SQL batch; cleared at each flush and at the start of
	 * each disc.
	 */
	private HashSet fileNamesInBatch = new HashSet(BATCH_SIZE);
	/**
	 * Set near the end of each doArchive and passed to archiveCompleted; false after a cancel.
	 */
	private boolean moreToArchive = false;
	private int batchNo = 0;
	/**
	 * Volatile, so a cancelArchive call made on another thread is seen by the running loops.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Image for the disc being built; replaced on each doArchive.
	 */
	private CDImage cdImage;
	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");
}
