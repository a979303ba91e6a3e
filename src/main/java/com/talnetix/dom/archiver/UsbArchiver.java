package com.talnetix.dom.archiver;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.os.SystemInfo;

import org.apache.log4j.Logger;

/**
 * Archives to the USB disk mounted at SystemInfo.USB_MOUNT_POINT, into its folder trvr-archive
 * (archDB and the recordings), where the remote UI's playback tree reads it back.
 */
public class UsbArchiver extends FolderArchiver
{
	public static final String ARCHIVE_FOLDER = "trvr-archive";

	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");

	public UsbArchiver(RecordingFetcher fetcher, ArchiveListener listener, boolean markCalls, boolean deleteCalls,
			boolean manualArchive)
	{
		super(fetcher, listener, markCalls, deleteCalls, manualArchive);
	}

	protected void mount() throws Exception
	{
		SystemInfo.getInstance().mountUSB();
	}

	protected void unmount()
	{
		try {
			SystemInfo.getInstance().unMountUSB();
		} catch (SettingsUpdateException e) {
			logger.warn("Cannot unmount the USB disk: " + e.getMessage());
		}
	}

	protected String getArchiveFolder()
	{
		return SystemInfo.USB_MOUNT_POINT + "/" + ARCHIVE_FOLDER + "/";
	}
}
