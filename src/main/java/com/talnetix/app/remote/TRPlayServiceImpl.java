/*
 * Serves remote playback. startRemotePlayback authorizes the key, asks PlaybackClientManager to
 * open a session over the given files and returns its session key, which every later call passes
 * back. The play, stop, pause and jump calls and stopRemotePlayback go through authorize, which
 * checks the key at USER level and logs the user, action and session. The two getters check the
 * key without logging. Every call delegates to the manager singleton, which holds all session
 * state; this class keeps none beyond the logger.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.player.PlaybackClientManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/**
 * Implements the Play Service Remote Interface over the PlaybackClientManager sessions. An
 * unknown session key reaches the caller as RemoteException.
 */
public class TRPlayServiceImpl extends UnicastRemoteObject implements
		TRPlayServiceRI {

	private static final long serialVersionUID = 1L;

	// logging
	private static Logger logger = Logger
			.getLogger("com.talnetix.app.remote");

	public TRPlayServiceImpl(int port) throws RemoteException {
		// Exports this object for RMI on the given port.
		super(port);
	}

	public String startRemotePlayback(String securityKey,
			InetSocketAddress address, String[] filePaths)
			throws TooManySessionsException, SecurityException, RemoteException {
		// Authorization comes before the manager is called, so a rejected key never opens a
		// session.
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " starting playback to " + address);

		try {
			// IOException from opening the session is wrapped with its cause kept, unlike the
			// IllegalArgumentException mappings below, which keep only the message.
			return PlaybackClientManager.getInstance().startSession(address, filePaths);
		} catch (IOException e) {
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public void play(String securityKey, String sessionKey)
			throws SecurityException, RemoteException {
		// The log line is written after authorization succeeds and before the manager runs, so a
		// play that then fails still leaves an entry.
		authorize(securityKey, "play", sessionKey);
		try {
			PlaybackClientManager.getInstance().play(sessionKey);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Overload that hands the manager a time to play from; it logs the same "play" action as the
	 * plain form, so the log does not record the time.
	 */
	public void play(String securityKey, String sessionKey, long timeMillis)
			throws SecurityException, RemoteException {
		authorize(securityKey, "play", sessionKey);
		try {
			PlaybackClientManager.getInstance().play(sessionKey, timeMillis);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void stop(String securityKey, String sessionKey)
			throws SecurityException, RemoteException {
		authorize(securityKey, "stop", sessionKey);
		try {
			PlaybackClientManager.getInstance().stop(sessionKey);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void pause(String securityKey, String sessionKey)
			throws SecurityException, RemoteException {
		authorize(securityKey, "pause", sessionKey);
		try {
			PlaybackClientManager.getInstance().pause(sessionKey);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void jumpToAbsoluteTime(String securityKey, String sessionKey,
			long timeMillis) throws SecurityException, RemoteException {
		// The action word is free text placed into the log line between user name and session key.
		authorize(securityKey, "jump", sessionKey);
		try {
			PlaybackClientManager.getInstance().jumpToAbsoluteTime(sessionKey, timeMillis);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public long getCurrentAbsoluteTime(String securityKey, String sessionKey)
			throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		// Polled while playing, so this writes no log entry.
		try {
			return PlaybackClientManager.getInstance().getCurrentAbsoluteTime(sessionKey);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public long getOverallDuration(String securityKey, String sessionKey)
			throws SecurityException, RemoteException {
		// Like getCurrentAbsoluteTime, this checks the key without writing a log entry.
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		try {
			return PlaybackClientManager.getInstance().getOverallDuration(sessionKey);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void stopRemotePlayback(String securityKey, String sessionKey)
			throws SecurityException, RemoteException {
		// No exception is mapped here, so the call returns normally unless authorization or
		// endSession itself throws.
		authorize(securityKey, "end", sessionKey);
		PlaybackClientManager.getInstance().endSession(sessionKey);
	}

	/**
	 * Shared by the logging calls: authorizeUser throws for a rejected key, otherwise its returned
	 * user name goes into one info line with the action and session key.
	 */
	private void authorize(String securityKey, String action, String sessionKey)
			throws SecurityException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " " + action + " playback " + sessionKey);
	}
}
