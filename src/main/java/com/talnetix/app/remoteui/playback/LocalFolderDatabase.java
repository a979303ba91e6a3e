package com.talnetix.app.remoteui.playback;

import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.RecordingTable;
import com.talnetix.base.util.DBCodec;
import com.talnetix.tech.util.FileMgr;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Date and extension lists of a local archive folder, read from the archDB in it. Folders are
 * named by DBCodec-encoded paths that end with the separator.
 */
public class LocalFolderDatabase {
	private static LocalFolderDatabase instance;

	public static synchronized LocalFolderDatabase getInstance() {
		if (instance == null) {
			instance = new LocalFolderDatabase();
		}
		return instance;
	}

	public ArrayList getDateChannelCriteria(String encodedPath) throws SQLite.Exception, SQLException, DbUnavailableException {
		return criteria(encodedPath, true);
	}

	public ArrayList getChannelDateCriteria(String encodedPath) throws SQLite.Exception, SQLException, DbUnavailableException {
		return criteria(encodedPath, false);
	}

	/** An empty list when the folder holds no archDB. */
	private synchronized ArrayList criteria(String encodedPath, boolean datesFirst) throws SQLite.Exception, SQLException, DbUnavailableException {
		String db = DBCodec.decode(encodedPath) + "archDB";
		if (!FileMgr.fileExists(db)) {
			return new ArrayList();
		}
		try {
			RecordingTable t = DBManager.getDB(db).getRecordingTable();
			return datesFirst ? t.getCachedDateExtensionCriteria("LOCAL_USER") : t.getCachedExtensionDateCriteria("LOCAL_USER");
		} finally {
			DBManager.closeDB(db);
		}
	}
}
