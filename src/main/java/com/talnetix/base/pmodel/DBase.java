package com.talnetix.base.pmodel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * One SQLite database file (through sqlite-jdbc). All work on it goes through one lock; the
 * database is clogging when several threads queue for that lock.
 */
public class DBase {

	private static final int CLOG_QUEUE = 4;

	private static final String SCHEMA = "CREATE TABLE IF NOT EXISTS Recording ("
			+ "dbKey INTEGER PRIMARY KEY AUTOINCREMENT, recorderID TEXT, channelNumber INTEGER NOT NULL, "
			+ "startDate TEXT NOT NULL, startTime TEXT NOT NULL, callLength INTEGER, callDirection INTEGER, "
			+ "fromExtension TEXT, toExtension TEXT, mapFromCli TEXT, mapToCli TEXT, notes TEXT, "
			+ "agentName TEXT, fileName TEXT, codec TEXT, timedOut INTEGER DEFAULT 0, archived INTEGER DEFAULT 0);"
			+ "CREATE INDEX IF NOT EXISTS RecordingStart ON Recording (startDate, startTime, channelNumber);";

	private static Logger logger = Logger.getLogger("com.talnetix.base.pmodel");

	private final String path;
	private final ReentrantLock lock = new ReentrantLock();
	private final RecordingTable recordingTable;
	private volatile Connection conn;

	/** Opens the file, creating it with the schema when it has no Recording table. */
	DBase(String path) throws SQLite.Exception {
		this.path = path;
		try {
			conn = DriverManager.getConnection("jdbc:sqlite:" + path);
			if (!hasTable("Recording")) {
				logger.info("Creating database schema in " + path);
				try (Statement st = conn.createStatement()) {
					st.executeUpdate(SCHEMA);
				}
			}
		} catch (SQLException e) {
			close();
			throw new SQLite.Exception("Cannot open database " + path + ": " + e.getMessage());
		}
		recordingTable = new RecordingTable(this);
	}

	public String getPath() {
		return path;
	}

	public RecordingTable getRecordingTable() {
		return recordingTable;
	}

	public boolean isClogging() throws SQLite.Exception {
		if (conn == null) {
			throw new SQLite.Exception("Database closed: " + path);
		}
		return lock.getQueueLength() >= CLOG_QUEUE;
	}

	/** Runs a script of one or more statements; an open transaction is rolled back on failure. */
	public void executeQuerySync(String tag, String sql) throws SQLite.Exception {
		Connection c = lock();
		try (Statement st = c.createStatement()) {
			st.executeUpdate(sql);
		} catch (SQLException e) {
			try (Statement st = c.createStatement()) {
				st.executeUpdate("ROLLBACK");
			} catch (SQLException none) {
				// no transaction was open
			}
			throw new SQLite.Exception(tag + ": " + e.getMessage());
		} finally {
			unlock();
		}
	}

	boolean hasTable(String name) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?")) {
			ps.setString(1, name);
			return ps.executeQuery().next();
		}
	}

	/** Takes the lock and returns the connection; the caller must call unlock(). */
	Connection lock() throws SQLite.Exception {
		lock.lock();
		if (conn == null) {
			lock.unlock();
			throw new SQLite.Exception("Database closed: " + path);
		}
		return conn;
	}

	void unlock() {
		lock.unlock();
	}

	void close() {
		lock.lock();
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			logger.warn("Cannot close database " + path, e);
		} finally {
			conn = null;
			lock.unlock();
		}
	}

	boolean isOpen() {
		return conn != null;
	}
}
