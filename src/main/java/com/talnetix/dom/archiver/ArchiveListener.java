package com.talnetix.dom.archiver;

/**
 * Receives the events of one archive run.
 */
public interface ArchiveListener
{
	/** The run ended normally; moreToArchive: recordings were left for another disc or run. */
	public void archiveCompleted(boolean moreToArchive);

	public void archiveFailed(String reason);

	public void updateProgress(String status);

	/** Asks for a (further) disc, numbered from 1, giving the reason. */
	public void insertCD(String reason, int discNumber);

	public void archiveCancelled();

	public void error(String description);
}
