package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.TooManySessionsException;

import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Defines remote interface and methods of the Remote Recording Monitoring
 * Service.
 */
public interface TRMonitorServiceRI extends Remote {
	/**
	 * Creates a recording note for the recording on the specified port.
	 * 
	 * @param securityKey
	 *            A security key obtained after login.
	 * @param portNum
	 *            A monitor port number of the call for which note is added.
	 * @param note
	 *            A note.
	 * @exception RemoteException
	 * @exception SecurityException
	 */
	public void addNote(String securityKey, int portNum, String note)
			throws com.talnetix.base.exception.SecurityException, RemoteException;

	/**
	 * Returns a collection of all active recordings.
	 * 
	 * @param securityKey
	 *            A security key obtained after login.
	 * @return A collection of all active recordings.
	 */
	public java.util.List getActiveRecordings(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException;

	/**
	 * Returns an oldest active recording with protection from eavesdropping
	 * ones.
	 * 
	 * @param securityKey
	 *            A security key obtained after login.
	 * @return An oldest active recording, or null
	 */
	public Recording getOldestActiveRecording(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException;

	/**
	 * Returns a youngest active recording with protection from eavesdropping
	 * ones.
	 * 
	 * @param securityKey
	 *            A security key obtained after login.
	 * @return A youngest active recording, or null
	 */
	public Recording getYoungestActiveRecording(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException;

	/**
	 * Starts remote monitoring to the given address.
	 * 
	 * @param securityKey
	 *            A security key obtained after login.
	 * @param srvPortNum
	 *            A port number of the call for which monitoring will be started
	 *            (used for server request).
	 * @param address
	 *            A remote address to monitor to.
	 * @exception RemoteException
	 * @exception SecurityException
	 * @exception MonitoringDisabledException
	 * @exception TooManySessionsException
	 */
	public void startRemoteMonitor(String securityKey, int srvPortNum,
			InetSocketAddress address)
			throws TooManySessionsException, MonitoringDisabledException,
			com.talnetix.base.exception.SecurityException, RemoteException;

	/**
	 * Stops remote monitoring to the given address.
	 * 
	 * @param securityKey
	 *            A security key obtained after login.
	 * @param address
	 *            A remote address to monitor to.
	 * @exception RemoteException
	 * @exception SecurityException
	 */
	public void stopRemoteMonitor(String securityKey,
			InetSocketAddress address) throws com.talnetix.base.exception.SecurityException,
			RemoteException;
}
