/*
 * Copies each fetched recording into a folder on a mounted device and adds its row to that
 * folder's archive database, running the inserts as SQL transactions of up to fifty. archiveCalls
 * drives the run in a fixed order: mount, choose the target folder, copy, delete and then mark,
 * then unmount and empty the archived lists whatever happened, and finally report one outcome to
 * the listener. The fields batch and inBatch are shared by copyRecordings and flush and hold the
 * open transaction's SQL text. Subclasses supply the mount, the unmount and the folder.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBase;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.tech.util.FileMgr;
import com.talnetix.tech.util.StringUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Archives to a mounted folder (USB disk, network share): each recording is copied to its path
 * below the recordings root and gets a row in the folder's archDB; a recording already there
 * is only counted as archived. Then the archived recordings are deleted or marked.
 */
abstract class FolderArchiver extends ArchiveDevice
{
	/**
	 * After every 50 recordings handled, whether copied or skipped, the pending SQL is run and
	 * progress is reported.
	 */
	private static final int BATCH_SIZE = 50;

	/**
	 * Set by cancelArchive and read by the copy loop and by the later steps; volatile, so a set
	 * from another thread is seen.
	 */
	private volatile boolean cancelled;
	/**
	 * SQL text of the open transaction; when inBatch is 0, no BEGIN has been written yet.
	 */
	private StringBuffer batch;
	private int inBatch;

	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");

	FolderArchiver(RecordingFetcher fetcher, ArchiveListener listener, boolean markCalls, boolean deleteCalls,
			boolean manualArchive)
	{
		super(fetcher, listener, markCalls, deleteCalls, manualArchive);
	}

	/** Mounts the device. */
	protected abstract void mount() throws Exception;

	protected abstract void unmount();

	/** The archive folder on the mounted device, ending with '/'. */
	protected abstract String getArchiveFolder();

	/**
	 * Only raises the flag: the current copy finishes, the loop stops before the next recording,
	 * the delete and mark steps are skipped, and the listener gets archiveCancelled.
	 */
	public void cancelArchive()
	{
		cancelled = true;
	}

	public void archiveCalls()
	{
		String failure = null;
		// Becomes true only after mount returns, so unmount is not called when the mount itself
		// failed.
		boolean mounted = false;
		try {
			mount();
			mounted = true;
			setTargetDir(getArchiveFolder());
			copyRecordings();
			if (!cancelled && isDeleteCalls()) {
				progress(Messages.getString("MediaArchiver.Removing_calls"));
				deleteRecordings();
			}
			if (!cancelled && isMarkCalls()) {
				progress(Messages.getString("MediaArchiver.Updating_DB"));
				tagAsArchived();
			}
		} catch (Exception e) {
			logger.error("Archive to " + getTargetDir() + " failed", e);
			// The failure text is the exception's message, or its toString when the message is
			// null.
			failure = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		if (mounted) {
			unmount();
		}
		// Both lists are emptied after success, failure and cancel alike, so the next run starts
		// with none.
		archivedFileNames.resetForWriting();
		archivedDbKeys.resetForWriting();
		if (getListener() == null) {
			return;
		}
		// Failure wins over cancel, and cancel over completion; completion always reports no more
		// to archive.
		if (failure != null) {
			getListener().archiveFailed(StringUtils.printf(Messages.getString("MediaArchiver.ArchiveFailed_4"), failure));
		} else if (cancelled) {
			getListener().archiveCancelled();
		} else {
			getListener().archiveCompleted(false);
		}
	}

	private void copyRecordings() throws Exception
	{
		String dbName = getTargetDir() + ARCH_DB;
		// The folder is created first so that the archive database can be opened inside it.
		new File(getTargetDir()).mkdirs();
		DBase db = DBManager.getDB(dbName);
		try {
			RecordingTable table = db.getRecordingTable();
			batch = new StringBuffer();
			inBatch = 0;
			int done = 0;
			while (!cancelled && getFetcher().hasMoreRecordings()) {
				Recording rec = getFetcher().getNextRecording();
				File dest = new File(getTargetDir() + getArchivePath(rec.getFileName()));
				// A recording already at its destination is neither copied nor inserted again, but
				// it is still listed as archived, so it is deleted or marked with the rest.
				if (!dest.exists()) {
					copy(rec.getFileName(), dest);
					// The first insert of a batch writes BEGIN before it.
					if (inBatch++ == 0) {
						table.addBeginTransactionSQL(batch);
					}
					table.addInsertSQL(rec, batch);
				}
				recordingArchived(rec.getDbKey(), rec.getFileName());
				// done also counts skipped recordings, so flushes come after the 50th, 100th and
				// later recordings.
				if (++done % BATCH_SIZE == 0) {
					flush(db, table);
					progress(StringUtils.printf(Messages.getString("FolderArchiver.Copied_%d_calls"), done));
				}
			}
			// Runs the remainder: with 120 recordings, the last 20 inserts are run here.
			flush(db, table);
			try {
				// A failure here is logged at debug level only and does not fail the archive.
				table.buildDateExtnTables("ARCHIVER");
			} catch (Exception e) {
				logger.debug("Building date/extension cache on archive failed", e);
			}
		} finally {
			DBManager.closeDB(dbName);
		}
	}

	/** Copies under a temporary name, so that a file found in the archive is always whole. */
	private static void copy(String from, File dest) throws IOException
	{
		// For example, dest x.wav is written as x.wav.part and then renamed to x.wav.
		File part = new File(dest.getPath() + ".part");
		FileMgr.copyBinaryFile(from, part.getPath());
		if (!part.renameTo(dest)) {
			throw new IOException("Cannot create " + dest);
		}
	}

	private void flush(DBase db, RecordingTable table) throws SQLite.Exception
	{
		// An empty batch runs nothing; after a run, the new buffer and the zero count make the
		// next insert write BEGIN again.
		if (inBatch > 0) {
			table.addEndTransactionSQL(batch);
			db.executeQuerySync("ARCHIVER", batch.toString());
			batch = new StringBuffer();
			inBatch = 0;
		}
	}

	private void progress(String text)
	{
		if (getListener() != null) {
			getListener().updateProgress(text);
		}
	}
}
