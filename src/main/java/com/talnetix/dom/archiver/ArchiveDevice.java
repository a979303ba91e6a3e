package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.AudioFileMgr;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.FileMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * A device that recordings are archived to. It keeps the names and keys of what it archived,
 * so that they can be deleted or marked as archived afterwards, and the temp folder where an
 * archive is prepared.
 */
public abstract class ArchiveDevice
{
	protected static final String ARCH_DB = "archDB";

	/** Folder where a disc image is prepared; the burn scripts read it as TR_IMAGE. */
	protected static final String IMAGE_DIR = System.getProperty("archiver.image", "/var/archiver/image") + "/";

	private static final int KEY_BATCH = 500;
	private static final String USER = "ARCHIVER";

	protected ArchiveListener listener;
	protected String tmpDir;
	protected ArchivedList archivedFileNames = new ArchivedList("archivedFileNames");
	protected ArchivedList archivedDbKeys = new ArchivedList("archivedDbKeys");

	private final RecordingFetcher fetcher;
	private final boolean markCalls;
	private final boolean deleteCalls;
	private final boolean manualArchive;
	private String targetDir;

	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");

	protected ArchiveDevice(RecordingFetcher fetcher, ArchiveListener listener, boolean markCalls, boolean deleteCalls,
			boolean manualArchive)
	{
		this.fetcher = fetcher;
		this.listener = listener;
		this.markCalls = markCalls;
		this.deleteCalls = deleteCalls;
		this.manualArchive = manualArchive;
		archivedFileNames.resetForWriting();
		archivedDbKeys.resetForWriting();
	}

	public abstract void archiveCalls();

	public abstract void cancelArchive();

	public ArchiveListener getListener() { return listener; }
	public RecordingFetcher getFetcher() { return fetcher; }
	public boolean isMarkCalls() { return markCalls; }
	public boolean isDeleteCalls() { return deleteCalls; }
	public boolean isManualArchive() { return manualArchive; }
	public String getTmpDir() { return tmpDir; }
	public void setTmpDir(String tmpDir) { this.tmpDir = tmpDir; }
	public String getTargetDir() { return targetDir; }
	public void setTargetDir(String targetDir) { this.targetDir = targetDir; }

	/** Where a recording file goes in an archive: its path below the recordings root. */
	public static String getArchivePath(String fileName)
	{
		String root = RecordingStorage.getRoot();
		return fileName.startsWith(root) ? fileName.substring(root.length()) : fileName.replaceFirst("^/+", "");
	}

	/** Empties the folder, creating it when it is missing. */
	public void clearDir(String dir)
	{
		File[] files = new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				clearDir(files[i].getPath());
			}
			if (!files[i].delete()) {
				logger.warn("Cannot delete " + files[i]);
			}
		}
		new File(dir).mkdirs();
	}

	protected void recordingArchived(long dbKey, String fileName) throws IOException
	{
		archivedDbKeys.add(Long.toString(dbKey));
		archivedFileNames.add(fileName);
	}

	protected long getFileSize(Recording rec)
	{
		return new File(rec.getFileName()).length();
	}

	/** Deletes the archived recordings: their files, then their rows of the main database. */
	protected void deleteRecordings() throws Exception
	{
		BufferedReader in = archivedFileNames.read();
		try {
			for (String name = in.readLine(); name != null; name = in.readLine()) {
				File file = new File(name);
				if (file.exists() && !file.delete()) {
					logger.warn("Cannot delete archived recording " + name);
				}
			}
		} finally {
			in.close();
		}
		updateArchivedRows("DELETE FROM Recording WHERE dbKey = ?");
		try {
			SystemInfo.getInstance().removeEmptyDirectories();
		} catch (Exception e) {
			logger.warn("Cannot remove empty recording folders: " + e.getMessage());
		}
	}

	/** Marks the archived recordings as archived: their rows and their file headers (for a rebuild). */
	protected void tagAsArchived() throws Exception
	{
		updateArchivedRows("UPDATE Recording SET archived = 1 WHERE dbKey = ?");
		BufferedReader in = archivedFileNames.read();
		try {
			for (String name = in.readLine(); name != null; name = in.readLine()) {
				try (RandomAccessFile file = new RandomAccessFile(name, "r")) {
					Recording rec = new FileHeader().readRecording(file);
					rec.setArchived(true);
					rec.setFileName(name);
					AudioFileMgr.updateFileHeader(rec);
				} catch (IOException e) {
					logger.warn("Cannot mark the header of " + name + ": " + e.getMessage());
				}
			}
		} finally {
			in.close();
		}
	}

	private void updateArchivedRows(String sql) throws Exception
	{
		RecordingTable table = DBManager.getMainDB().getRecordingTable();
		BufferedReader in = archivedDbKeys.read();
		try {
			long[] keys = new long[KEY_BATCH];
			int n = 0;
			for (String key = in.readLine(); key != null; key = in.readLine()) {
				keys[n++] = Long.parseLong(key);
				if (n == KEY_BATCH) {
					table.updateByKeys(USER, sql, keys);
					n = 0;
				}
			}
			if (n > 0) {
				table.updateByKeys(USER, sql, Arrays.copyOf(keys, n));
			}
		} finally {
			in.close();
		}
	}

	/** Copies the log files found in dir (an earlier archive) into the temp folder. */
	protected void copyLogs(String dir) throws IOException
	{
		String[] names = new File(dir).list(new LogFilenameFilter());
		for (int i = 0; names != null && i < names.length; i++) {
			FileMgr.copyBinaryFile(dir + names[i], tmpDir + names[i]);
		}
	}

	/** Copies the archive database found in dir into the temp folder. */
	protected void copyArchDB(String dir) throws IOException
	{
		DBManager.closeDB(tmpDir + ARCH_DB);
		FileMgr.copyBinaryFile(dir + ARCH_DB, tmpDir + ARCH_DB);
	}

	/** Copies the system's logs into the temp folder, named with the time of the archive. */
	protected void archiveLogs() throws FatalArchiveException
	{
		String dir = FileMgr.getTemporaryPath();
		String[] names = new File(dir).list(new LogFilenameFilter());
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		try {
			for (int i = 0; names != null && i < names.length; i++) {
				FileMgr.copyBinaryFile(dir + names[i], tmpDir + names[i] + "-" + stamp);
			}
		} catch (IOException e) {
			throw new FatalArchiveException(e);
		}
	}
}
