/*
 * Mounts the network share named by the archive settings that fit the run and archives into a new
 * folder on it, named by recorder ID and the time the archiver was built. The settings are chosen
 * by the run kind: the automatic settings, the search settings for a manual archive of found
 * calls, and otherwise the manual settings.
 */
package com.talnetix.dom.archiver;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.os.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Archives to the network share of the archive settings (automatic, manual or search archive),
 * mounted at SystemInfo.ARCHIVER_MOUNT_POINT. Each run writes a new folder
 * <recorder ID>/<date and time>/ holding archDB and the recordings, where the remote UI's
 * playback tree reads it back.
 */
public class NetworkArchiver extends FolderArchiver
{
	/**
	 * Taken once, when the archiver is built, so every getArchiveFolder call of one run returns
	 * the same folder; the form is year-month-day, an underscore, then hours, minutes and seconds.
	 */
	private final String archiveName = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date());

	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");

	public NetworkArchiver(RecordingFetcher fetcher, ArchiveListener listener, boolean markCalls, boolean deleteCalls,
			boolean manualArchive)
	{
		super(fetcher, listener, markCalls, deleteCalls, manualArchive);
	}

	protected void mount() throws Exception
	{
		ArchiveSettings settings = getSettings();
		// Without a share path the run fails before any mount is tried.
		if (settings.getNsPath() == null) {
			throw new FatalArchiveException("No network share is set");
		}
		// The NFS type mounts without credentials; any other type mounts as a Windows share with a
		// user name and password.
		if (settings.getNsType() == NetworkShareType.NFS.getType()) {
			SystemInfo.getInstance().mountNfsShare(settings.getNsPath(), SystemInfo.ARCHIVER_MOUNT_POINT);
		} else {
			SystemInfo.getInstance().mountWinShare(settings.getNsPath(), SystemInfo.ARCHIVER_MOUNT_POINT,
					settings.getNsUserName(), settings.getNsPassword());
		}
	}

	protected void unmount()
	{
		// A failed unmount is only logged, so archiveCalls still reports the run's outcome.
		try {
			SystemInfo.getInstance().unMountShare(SystemInfo.ARCHIVER_MOUNT_POINT);
		} catch (SettingsUpdateException e) {
			logger.warn("Cannot unmount the network share: " + e.getMessage());
		}
	}

	protected String getArchiveFolder()
	{
		int recorderID = EmbeddedDB.getInstance().getGeneralSettings().getRecorderID();
		return SystemInfo.ARCHIVER_MOUNT_POINT + "/" + recorderID + "/" + archiveName + "/";
	}

	private ArchiveSettings getSettings()
	{
		EmbeddedDB db = EmbeddedDB.getInstance();
		// A run that is not manual uses the automatic settings, whatever its fetcher's kind.
		if (!isManualArchive()) {
			return db.getAutoArchiveSettings();
		}
		if (getFetcher().getArchiveCallsType() == ArchiveCallsType.FOUND_CALLS) {
			return db.getSearchArchiveSettings();
		}
		return db.getManualArchiveSettings();
	}
}
