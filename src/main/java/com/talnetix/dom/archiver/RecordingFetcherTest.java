/*
 * Command-line check that walks a RecordingFetcher over all calls, consuming every recording, then
 * prints "Done". The listener methods only print their event to standard output.
 */
package com.talnetix.dom.archiver;

import com.talnetix.base.settings.ArchiveCallsType;

public class RecordingFetcherTest implements ArchiveListener {

	public RecordingFetcherTest() {
		try {
			System.out.println("Creating Fetcher");
			RecordingFetcher fetcher = new RecordingFetcher(ArchiveCallsType.ALL_CALLS, this);
			
			// Drains the fetcher without using the recordings, so only fetching is exercised; any
			// exception is printed and the run ends.
			while (fetcher.hasMoreRecordings()) {
				fetcher.getNextRecording();
			}
			System.out.println("Done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]) {
		new RecordingFetcherTest();
	}

	public void archiveCompleted(boolean moreToArchive) {
		System.out.println("ArchiveCompleted");
	}

	public void archiveFailed(String error) {
		System.out.println("ArchiveFailed "+error);
	}

	public void updateProgress(String status) {
		System.out.println("Progress"+status);
	}

	public void insertCD(String reason, int CDNumber) {
		System.out.println("InsertCD");
	}

	public void archiveCancelled() {
		System.out.println("Archive Cancelled");
	}

	public void error(String error) {
		System.out.println("ERROR! "+error);
	}
}
