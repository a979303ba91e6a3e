/*
 * Keeps one DBase for each absolute file path in a static table, so every caller asking for the
 * same file shares its connection and lock. getDB reopens an entry whose database has been closed.
 * closeDB and closeAllDB take entries out of the table before closing them.
 */
package com.talnetix.base.pmodel;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Registry of the open databases, keyed by absolute file path.
 */
public class DBManager {

	private static Logger logger = Logger.getLogger("com.talnetix.base.pmodel");

	private static final Hashtable databases = new Hashtable();

	private DBManager() {
	}

	public static DBase getMainDB() throws SQLite.Exception {
		return getDB(DBConstants.getDB_MAIN());
	}

	public static DBase getMediaDB() throws SQLite.Exception {
		return getDB(DBConstants.getDB_MEDIA());
	}

	/** Opens the database or returns the open one; a missing file is created with the schema. */
	public static synchronized DBase getDB(String path) throws SQLite.Exception {
		// Keying on the absolute path makes relative and absolute spellings of one file share one
		// entry.
		String key = new File(path).getAbsolutePath();
		DBase db = (DBase) databases.get(key);
		if (db == null || !db.isOpen()) {
			File dir = new File(key).getParentFile();
			if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
				throw new SQLite.Exception("Cannot create folder " + dir);
			}
			db = new DBase(key);
			databases.put(key, db);
			logger.debug("Opened database " + key);
		}
		return db;
	}

	public static synchronized void closeDB(String path) {
		DBase db = (DBase) databases.remove(new File(path).getAbsolutePath());
		if (db != null) {
			db.close();
		}
	}

	public static synchronized void closeAllDB() {
		// Copying the values first lets the table be emptied before the databases close.
		ArrayList all = new ArrayList(databases.values());
		databases.clear();
		for (int i = 0; i < all.size(); i++) {
			((DBase) all.get(i)).close();
		}
	}
}
