package com.talnetix.base.pmodel;

import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.tech.util.FileMgr;

/**
 * Where the databases live. The main database sits in the recordings root beside the files it
 * indexes (the main-DB scripts in stubs/scripts read it there); the remote UI's media database
 * sits in the data folder.
 */
public class DBConstants {

	public static final String MAIN_DB = "recorder.db";
	public static final String MEDIA_DB = "mediaDB";

	private DBConstants() {
	}

	public static String getDB_MAIN() {
		return RecordingStorage.getRoot() + MAIN_DB;
	}

	public static String getDB_MEDIA() {
		return FileMgr.getTemporaryPath() + MEDIA_DB;
	}
}
