package com.talnetix.dom.archiver;

/**
 * Receives the events of the scheduled automatic archive (AutoArchiver).
 */
public interface AutoArchiveListener
{
	public void autoArchiveStarted();

	public void autoArchiveCompleted(boolean moreToArchive);

	public void autoArchiveFailed(String reason);

	public void autoArchiveStatus(String status);
}
