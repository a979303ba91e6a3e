/*
 * Declares remote calls that rebuild the recordings database, search and fetch recordings, attach
 * notes and run SQL text. Every call takes the security key first; each query call also declares
 * DbUnavailableException and DbBusyException, which the rebuild pair does not. Several calls
 * return a raw ArrayList or List, so element types are not checked at compile time and callers
 * cast each element.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote interface of the Database Service: searches, notes, rebuild and raw SQL.
 */
public interface TRDatabaseServiceRI extends Remote {

	/**
	 * Starts a rebuild and returns nothing; progress is read separately, as text, through
	 * getRebuildStatus.
	 */
	public void rebuildDatabase(String securityKey) throws SecurityException,
			RemoteException;

	public String getRebuildStatus(String securityKey)
			throws SecurityException, RemoteException;

	/**
	 * Takes the same SearchCriteria as getMatchingRecordings; this one returns a
	 * SearchRangeResult, the other the recordings themselves as a raw ArrayList.
	 */
	public SearchRangeResult getSearchRangeResult(String securityKey,
			SearchCriteria criteria) throws DbUnavailableException,
			DbBusyException, SecurityException, RemoteException;

	public ArrayList getMatchingRecordings(String securityKey,
			SearchCriteria criteria) throws DbUnavailableException,
			DbBusyException, SecurityException, RemoteException;

	public Recording getOldestRecording(String securityKey)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	public Recording getYoungestRecording(String securityKey)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	public ArrayList getDateExtensionCriteria(String securityKey)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	public ArrayList getExtensionDateCriteria(String securityKey)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	public void addNote(String securityKey, Recording rec)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	/**
	 * These three pass a raw SQL string to the server and return a list of rows, one value, or an
	 * int count respectively.
	 */
	public List getResultList(String securityKey, String sql)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	public Object getSingleResult(String securityKey, String sql)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;

	public int executeUpdate(String securityKey, String sql)
			throws DbUnavailableException, DbBusyException, SecurityException,
			RemoteException;
}
