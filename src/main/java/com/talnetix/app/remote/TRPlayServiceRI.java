package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;

import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the Play Service: streams stored recordings to a client's UDP address.
 * Times are absolute wall-clock milliseconds within the recordings.
 */
public interface TRPlayServiceRI extends Remote {

	/**
	 * Opens a playback session (stopped) over the given recording files and returns its key.
	 */
	public String startRemotePlayback(String securityKey,
			InetSocketAddress address, String[] filePaths)
			throws TooManySessionsException, SecurityException, RemoteException;

	public void play(String securityKey, String sessionKey)
			throws SecurityException, RemoteException;

	public void play(String securityKey, String sessionKey, long timeMillis)
			throws SecurityException, RemoteException;

	public void stop(String securityKey, String sessionKey)
			throws SecurityException, RemoteException;

	public void pause(String securityKey, String sessionKey)
			throws SecurityException, RemoteException;

	public void jumpToAbsoluteTime(String securityKey, String sessionKey,
			long timeMillis) throws SecurityException, RemoteException;

	public long getCurrentAbsoluteTime(String securityKey, String sessionKey)
			throws SecurityException, RemoteException;

	public long getOverallDuration(String securityKey, String sessionKey)
			throws SecurityException, RemoteException;

	public void stopRemotePlayback(String securityKey, String sessionKey)
			throws SecurityException, RemoteException;
}
