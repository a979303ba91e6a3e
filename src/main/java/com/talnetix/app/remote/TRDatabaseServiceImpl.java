package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.audio.file.AudioFileMgr;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.pmodel.RebuildListener;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is implementing the server side functionality of the
 * <code>TRDatabaseServiceRI</code> interface.
 * 
 * @see TRDatabaseServiceRI
 */

public class TRDatabaseServiceImpl extends UnicastRemoteObject implements
		TRDatabaseServiceRI {

	private static final long serialVersionUID = -6288006416385498022L;
	/** The logger. */
	static private Logger logger = Logger
			.getLogger("com.talnetix.app.remote");
	private String rebuildStatus;
	
	private void checkIfBusyForRead() throws DbBusyException {
		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			throw new DbBusyException("Rebuilding", DbBusyException.REBUILDING);
		}
		boolean isClogging = true;
		try {
			isClogging = DBManager.getMainDB().isClogging();
		} catch (SQLite.Exception e) {
			// treat an unreadable state as clogged
		}
		if (isClogging) {
			throw new DbBusyException("Clogging", DbBusyException.CLOGGING);
		}
	}

	private void checkIfBusyForUpdate() throws DbBusyException {
		checkIfBusyForRead();
		if (RecorderStatusMgr.isHouseKeeping()) {
			throw new DbBusyException("Housekeeping", DbBusyException.HOUSEKEEPING);
		}
		if (RecorderStatusMgr.isArchiving()) {
			throw new DbBusyException("Archiving", DbBusyException.ARCHIVING);
		}
	}

	/**
	 * Constructor required by the RMI system.
	 * @param port 
	 *            The port over which the communication should be carried out.
	 * @throws java.rmi.RemoteException
	 *             Problems binding to the RMI port.
	 */
	public TRDatabaseServiceImpl(int port) throws RemoteException {
		super(port);
	}

	/**
	 * Connect to the database and rebuild it
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call, or the rebuild failed
	 */
	public synchronized void rebuildDatabase(String securityKey)
			throws SecurityException, RemoteException {

		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " rebuilding database");

		if (RecorderStatusMgr.isDatabaseRebuilding()) {
			// the operation has already been started - simply bail out
			return;
		}
		if (RecorderStatusMgr.isArchiving()) {
			throw new RemoteException("Archiving in progress - try again later");
		}
		if (RecorderStatusMgr.isHouseKeeping()) {
			throw new RemoteException("Housekeeping in progress - try again later");
		}
		if (RecorderStatusMgr.isTranscoding()) {
			throw new RemoteException("Transcoding in progress - try again later");
		}

		RecorderStartMgr.getInstance().stopRecorder();
		DBRebuilder rebuilder = new DBRebuilder();
		rebuilder.addListener(new RebuildListener() {
			public void rebuildStart() {
				RecorderStatusMgr.setDatabaseRebuilding(true);
				rebuildStatus = "";
			}

			public void nowProcessing(int current, int total) {
				rebuildStatus = (Integer.toString(current) + "/" + Integer.toString(total));
			}

			public void rebuildEnd() {
				rebuildStatus = "";
			}
		});
		Throwable failure = null;
		try {
			rebuilder.rebuild();
		} catch (Throwable e) {
			logger.error("Unexpected", e);
			failure = e;
		}
		RecorderStatusMgr.refreshNumberOfCalls();
		RecorderStatusMgr.setDatabaseRebuilding(false);
		RecorderStartMgr.getInstance().startRecorder();
		if (failure != null) {
			throw new RemoteException("Database rebuild failed", failure);
		}
	}

	/**
	 * Obtain the status of the current ongoing database rebuild
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public String getRebuildStatus(String securityKey)
			throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " obtained status of database rebuild");
		return rebuildStatus;
	}

	/**
	 * Obtain the max and min values of fields that match the given criteria.
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @param criteria
	 *            The search criteria sent by the client
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public SearchRangeResult getSearchRangeResult(
			String securityKey, SearchCriteria criteria)
			throws DbUnavailableException, DbBusyException,
			SecurityException, RemoteException {
		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " initiating search");
		SearchRangeResult result;

		if (criteria == null) {
			String error = "Request does not specify search criteria";
			logger.error(error);
			throw new RemoteException(error);
		}

		logger.info(criteria.toString());
		result = null;
		try {
			// Do the search and return the result
			result = DBManager.getMainDB().getRecordingTable()
					.getSearchRangeResult(user, criteria);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return result;
	}

	/**
	 * Obtain the list of all recordings that match the given criteria.
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @param criteria
	 *            The search criteria sent by the client
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call
	 * @throws DbUnavailableException
	 * @throws DbBusyException
	 */
	public ArrayList getMatchingRecordings(
			String securityKey, SearchCriteria criteria)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException {

		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " initiating search");
		ArrayList recordingsList = null;

		if (criteria == null) {
			String error = "Request does not specify search criteria";
			logger.error(error);
			throw new RemoteException(error);
		}

		logger.info(criteria.toString());
		try {
			// Do the search and return the result list
			recordingsList = DBManager.getMainDB().getRecordingTable()
					.getMatchingRecordings(user, criteria);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return recordingsList;
	}

	/**
	 * Obtain the oldest recording in the database
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public Recording getOldestRecording(String securityKey)
			throws DbUnavailableException, DbBusyException,
			SecurityException, RemoteException {
		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " obtained oldest recording in the database");
		Recording rec = null;

		try {
			// Do the search and return the result
			rec = DBManager.getMainDB().getRecordingTable()
					.getOldestRecording(user);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return rec;
	}

	/**
	 * Obtain the youngest recording in the database
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public Recording getYoungestRecording(String securityKey)
			throws DbUnavailableException, DbBusyException,
			SecurityException, RemoteException {
		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " obtained youngest recording in the database");
		Recording rec = null;

		try {
			// Do the search and return the result
			rec = DBManager.getMainDB().getRecordingTable()
					.getYoungestRecording(user);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return rec;
	}

	/**
	 * This method is used by 'Search' part of the User Interface. The client
	 * will invoke to obtain the search criteria. It uses this information to
	 * enable and disable appopriate user interface elements. This list contains
	 * one elements per date that is impacted per each repeating recorded
	 * extension - if a given extension has a recording on 10 different dates,
	 * it will show up 10 times.
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public ArrayList getDateExtensionCriteria(String securityKey) 
	throws DbUnavailableException, DbBusyException,
	SecurityException, RemoteException {
		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " obtained list of all known extensions");
		ArrayList dateExtensionCriteriaList = null;

		try {
			// Do the search and return the result list
			dateExtensionCriteriaList = DBManager.getMainDB()
					.getRecordingTable().getDateExtensionCriteria(user);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return dateExtensionCriteriaList;
	}

	/**
	 * This method is used by 'Search' part of the User Interface. The client
	 * will invoke to obtain the search criteria. It uses this information to
	 * enable and disable appopriate user interface elements. This list contains
	 * one elements per date that is impacted per each distinct recorded
	 * extension - if a given extension has a recording on 10 different dates,
	 * it will show up once.
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public ArrayList getExtensionDateCriteria(String securityKey) 
	throws DbUnavailableException, DbBusyException,
	SecurityException, RemoteException {
		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " obtained list of all known extensions");
		ArrayList dateExtensionCriteriaList = null;

		try {
			// Do the search and return the result list
			dateExtensionCriteriaList = DBManager.getMainDB()
					.getRecordingTable().getExtensionDateCriteria(user);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return dateExtensionCriteriaList;
	}

	/**
	 * The function used to attach a note to a given recording - or obliterate
	 * existing note.
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @param rec
	 *            The recording to attach notes to
	 * 
	 * <br/> If the notes field is null, the command will obliterate the notes
	 *        field - erasing it.
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public void addNote(String securityKey, Recording rec) 
	throws DbUnavailableException, DbBusyException,
	SecurityException, RemoteException {

		checkIfBusyForUpdate();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " adding note");

		if (rec == null) {
			String error = "Request does not specify recording and note";
			logger.error(error);
			throw new RemoteException(error);
		}

		if (rec.getNotes() == null || "".compareTo(rec.getNotes()) == 0) {
			logger.info("Clearing notes for recording with ID="
					+ rec.getDbKey());
		} else {
			logger.info("Attaching note to recording with ID="
					+ rec.getDbKey());
			logger.info("->|" + rec.getNotes() + "|<-");
		}

		try {
			DBManager.getMainDB().getRecordingTable().addNote(user, rec);
			// also attempt to add note to the recording
			try {
				AudioFileMgr.updateFileHeader(rec);
			} catch (IOException e) {
				logger.error("Cannot add note to recording file", e);
			}
		} catch (SQLite.Exception e) {
			logger.error("Cannot add note", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}
	}
	
	/**
	 * The function used execute an arbitrary SQL query that returns rows of recordings from archive
	 * (administrator only)
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @param sql
	 *            The SQL query to execute.
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public List getResultList(String securityKey, String sql) 
	throws DbUnavailableException, DbBusyException,
	SecurityException, RemoteException {

		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " executing DB query: " + sql);

		ArrayList recordingsList = null;

		try {
			// Do the search and return the result list
			recordingsList = DBManager.getMainDB().getRecordingTable().executeListQuery(user, sql);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return recordingsList;
	}
	
	/**
	 * The function used execute an arbitrary SQL query that returns a single row, single column result
	 * (administrator only)
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @param sql
	 *            The SQL query to execute.
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public Object getSingleResult(String securityKey, String sql) 
	throws DbUnavailableException, DbBusyException,
	SecurityException, RemoteException {

		checkIfBusyForRead();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " executing DB query: " + sql);

		String res = null;

		try {
			// Do the search and return the result
			res = DBManager.getMainDB().getRecordingTable().executeQuery(user, sql);
		} catch (SQLException e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Search failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}

		return res;
	}
	
	/**
	 * The function used execute an arbitrary SQL update to the database
	 * (administrator only)
	 * 
	 * @param securityKey
	 *            The security key to ensure that the caller has a right to
	 *            invoke this command.
	 * @param sql
	 *            The SQL query to execute.
	 * @throws DbBusyException
	 * @throws DbUnavailableException
	 * @throws SecurityException
	 *             Lack of proper credentials or key
	 * @throws RemoteException
	 *             Problems with execution of this call
	 */
	public int executeUpdate(String securityKey, String sql) 
	throws DbUnavailableException, DbBusyException,
	SecurityException, RemoteException {
		checkIfBusyForUpdate();
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " executing DB update: " + sql);
		
		String res = null;
		try {
			// Execute the update
			res = DBManager.getMainDB().getRecordingTable().executeQuery(user, sql);
		} catch (SQLException e) {
			logger.error("Update failed", e);
			throw new DbUnavailableException("SQL query problem. See cause.", e);
		} catch (SQLite.Exception e) {
			logger.error("Update failed", e);
			throw new DbUnavailableException("Database problem. See cause.", e);
		}
		int updateCnt = 0;
		if (res != null) {
			try {
				updateCnt = Integer.parseInt(res);
			}
			catch (NumberFormatException e) {
				updateCnt = 0;
			}
		}
		// find out if this is an update to Recording table
		boolean isUpdate = sql.startsWith("UPDATE") || sql.startsWith("update");
		if (isUpdate == false) 
			return updateCnt;
		String where = "";
		if (sql.indexOf("WHERE") >= 0) where = sql.substring(sql.indexOf("WHERE"));
		else if (sql.indexOf("where") >= 0) where = sql.substring(sql.indexOf("where"));
		String countSql  = "SELECT COUNT(*) FROM Recording " + where; 
		long recordCnt = 0;
		try {
			// query how many records match
			String countRes = DBManager.getMainDB().getRecordingTable().executeQuery(user, countSql);
			if (countRes != null) {
				try {
					recordCnt = Long.parseLong(countRes);
				}
				catch (NumberFormatException e) {
					logger.error("Cannot update TRC file headers", e);
					return updateCnt;		
				}
			}
		} catch (SQLException e) {
			logger.error("Cannot update TRC file headers", e);
			return updateCnt;		
		} catch (SQLite.Exception e) {
			logger.error("Cannot update TRC file headers", e);
			return updateCnt;		
		}
		if (recordCnt <= 0)
			return updateCnt;
		int pageSize = 100;
		long updatedCnt = 0;
		long pageNo = 0;
		ArrayList recordingsList = null;
		do {
			// using multiple pages so that we don't keep high amount of memory usage for big updates
			long startRow = pageNo * pageSize;
			String selectSql = "SELECT * FROM Recording " + where + " LIMIT " + pageSize + " OFFSET " + startRow;
			try {
			// fetch the current page of matching recordings
				recordingsList = DBManager.getMainDB().getRecordingTable().executeListQuery(user, selectSql);
			} catch (SQLException e) {
				logger.error("Cannot update TRC file headers", e);
				return updateCnt;		
			} catch (SQLite.Exception e) {
				logger.error("Cannot update TRC file headers", e);
				return updateCnt;		
			}
			for (int idx = 0; idx < recordingsList.size(); idx++) {
				Recording r = (Recording) recordingsList.get(idx);
				try {
					AudioFileMgr.updateFileHeader(r);
				} catch (IOException e) {
					logger.error("Cannot update TRC file headers for " + r.getFileName(), e);
				}
			}
			pageNo++;
			updatedCnt += recordingsList.size();
		}
		while (updatedCnt < recordCnt && recordingsList.size() > 0);
		return updateCnt;
	}
}
