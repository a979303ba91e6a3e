/*
 * Declares the remote System Service calls. Apart from ping and logon, each takes the security key
 * as a String and declares SecurityException next to RemoteException. logon takes the PIN and user
 * name and returns a SecurityKey object, and the string key taken by the other calls is passed on
 * from it.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SystemStatus;
import com.talnetix.base.exception.SecurityException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote interface of the System Service: logon, status, time, logs and shutdown.
 */
public interface TRSystemServiceRI extends Remote {

	/**
	 * Takes no key and declares only RemoteException, so it can test whether the server answers
	 * before any logon.
	 */
	public void ping() throws RemoteException;

	public SecurityKey logon(String pin, String userName)
			throws SecurityException, RemoteException;

	public SystemStatus getSystemStatus(String securityKey)
			throws SecurityException, RemoteException;

	public ChannelStatus[] getChannelsStatus(String securityKey)
			throws SecurityException, RemoteException;

	public int getRecorderID(String securityKey) throws SecurityException,
			RemoteException;

	public String getTime(String securityKey) throws SecurityException,
			RemoteException;

	public void shutdown(String securityKey) throws SecurityException,
			RemoteException;

	public void restart(String securityKey) throws SecurityException,
			RemoteException;

	/**
	 * logEntryCnt is the number of entries asked for. The Vector is raw, so the type of its
	 * elements is set by the implementation, and the same holds for getCLogEntries.
	 */
	public Vector getJLogEntries(String securityKey, int logEntryCnt)
			throws IOException, SecurityException, RemoteException;

	public Vector getCLogEntries(String securityKey, int logEntryCnt)
			throws IOException, SecurityException, RemoteException;

	public void removeSmdrParser(String securityKey, String name)
			throws SecurityException, RemoteException;
}
