/*
 * Declares the remote calls that start, cancel and report on an archive run, and that open and
 * close an external archive. Each call takes the security key first; SecurityException here is the
 * imported application type, which shadows java.lang.SecurityException.
 */
package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the Archive Service: manual and external archiving.
 */
public interface TRArchiveServiceRI extends Remote {

	/**
	 * Only this call returns a result, a boolean; the cancel and external calls return nothing,
	 * and status comes back as plain text.
	 */
	public boolean startArchive(String securityKey,
			ArchiveCallsType archiveCallsType,
			ArchiveDeviceType archiveDeviceType,
			boolean deleteCallsAfterArchive, boolean markCallsAfterArchive,
			SearchCriteria searchCriteria) throws SecurityException,
			RemoteException;

	public void cancelArchive(String securityKey) throws SecurityException,
			RemoteException;

	public String getArchiveStatus(String securityKey)
			throws SecurityException, RemoteException;

	public void startExternalArchive(String securityKey)
			throws SecurityException, RemoteException;

	public void endExternalArchive(String securityKey)
			throws SecurityException, RemoteException;
}
