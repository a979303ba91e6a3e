/*
 * Controls playback of recordings streamed from a remote play service to a local
 * PlaybackStreamPlayer. The expected order is the constructor (which opens the local listener),
 * then openSession (which gets the service and security key, starts remote playback to the given
 * address and port, and records the start time). After that come play, pause, stop and jump, then
 * closeSession and finishedWithPlayer. Any RemoteException or SecurityException from the service
 * clears trPlayService and is rethrown as RemoteException. The class also relays the stream
 * player's time and end-of-file events to its own listener.
 */
package com.talnetix.app.remoteui.common.audio;

import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.exception.TooManySessionsException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;

import javax.sound.sampled.LineUnavailableException;

public class RemotePlayer implements PlaybackTimeListener {

	public static final int STOPPED = 1;
	public static final int PLAYING = 2;
	public static final int PAUSED = 3;
	public static final int REWINDING = 4;
	public static final int FAST_FORWARDING = 5;
	public static final int FAST_FAST_FORWARDING = 6;

	private PlaybackTimeListener timeListener;
	private InetAddress sendToAddr;
	private TRPlayServiceRI trPlayService;
	private String securityKey;
	private String sessionKey;
	private PlaybackStreamPlayer streamPlayer;
	/**
	 * One number serves both as the local listening port and as the destination port sent to the
	 * server.
	 */
	private int port;
	private boolean dialup;
	/**
	 * Tracked locally; this class assigns only STOPPED, PLAYING and PAUSED.
	 */
	private int status;
	/**
	 * The server's current absolute time read right after the session starts; getStartTime returns
	 * it without a remote call.
	 */
	private long absoluteStartTime;

	public RemotePlayer(int port, InetAddress listenAddr, InetAddress sendToAddr, boolean dialup) throws IOException, HostMediaDeviceException {
		this.sendToAddr = sendToAddr;
		this.port = port;
		this.dialup = dialup;

		// If the local player cannot start (port taken, no sound device), the cause is thrown to
		// the caller.
		try {
			streamPlayer = new PlaybackStreamPlayer("RemotePlayer", listenAddr, port);
			streamPlayer.addPlaybackTimeListener(this);
		} catch (IOException e) {
			streamPlayer = null;
			throw e;
		} catch (HostMediaDeviceException e) {
			streamPlayer = null;
			throw e;
		}
		status = STOPPED;
	}

	public void openSession(TRProfile trProfile, String[] paths) throws
		TooManySessionsException,
		com.talnetix.base.exception.SecurityException,
		ConnectionException,
		IOException,
		LineUnavailableException {
		Connection connection = ConnectionManager.getConnection(trProfile);
		trPlayService = connection.getPlayService();
		securityKey = connection.getSecurityKey();
		// The numeric form of the constructor's address is sent as the destination.
		InetSocketAddress socketAddress = new InetSocketAddress(sendToAddr.getHostAddress(), port);
		sessionKey = trPlayService.startRemotePlayback(connection.getSecurityKey(), socketAddress, paths);
		try {
			// Only a failure here clears the service. Failures in getConnection or
			// startRemotePlayback propagate with trPlayService and securityKey possibly already
			// assigned.
			absoluteStartTime = trPlayService.getCurrentAbsoluteTime(securityKey, sessionKey);
		} catch (RemoteException re) {
			trPlayService = null;
			re.printStackTrace();
			throw re;
		}
	}

	public void openSession(TRProfile trProfile, String[] paths, String sendToAddr) throws
		TooManySessionsException,
		com.talnetix.base.exception.SecurityException,
		ConnectionException,
		IOException,
		LineUnavailableException {

		Connection connection = ConnectionManager.getConnection(trProfile);
		trPlayService = connection.getPlayService();
		securityKey = connection.getSecurityKey();
		// The destination host comes from the argument for this session only; the sendToAddr field
		// is unchanged.
		InetSocketAddress socketAddress = new InetSocketAddress(sendToAddr, port);
		sessionKey = trPlayService.startRemotePlayback(connection.getSecurityKey(), socketAddress, paths);
		try {
			absoluteStartTime = trPlayService.getCurrentAbsoluteTime(securityKey, sessionKey);
		} catch (RemoteException re) {
			trPlayService = null;
			re.printStackTrace();
			throw re;
		}
	}

	public void invalidateConnection() {
		// closeSession, stop and jumpToAbsoluteTime then skip the server. play, pause, getLength
		// and getCurrentAbsoluteTime call it without a null check and need an open session.
		this.trPlayService = null;
	}

	public void addPlaybackTimeListener(PlaybackTimeListener listener) {
		this.timeListener = listener;
	}

	public void openSession(String addresss, String pin, String user, String[] paths) throws
		TooManySessionsException,
		com.talnetix.base.exception.SecurityException,
		ConnectionException,
		IOException,
		LineUnavailableException {
		this.openSession(new TRProfile(addresss, pin, user), paths);
		// Status is reset only once the session has opened without an exception.
		status = STOPPED;
	}

	public void closeSession() throws RemoteException {
		try {
			// With no service, the remote stop is skipped but the status still becomes STOPPED.
			if (trPlayService != null) {
				trPlayService.stopRemotePlayback(securityKey, sessionKey);
			}
			status = STOPPED;
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			// Only the message is kept; the original exception is not chained.
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	public void finishedWithPlayer() {
		// Stops the local device and receiver only; the server is not contacted.
		streamPlayer.stop();
	}

	public int getStatus() {
		return status;
	}

	public boolean isPlaying() {
		return status == PLAYING;
	}

	public boolean isPaused() {
		return status == PAUSED;
	}

	public void play() throws RemoteException {
		try {
			// Repeated calls while playing do nothing, so the server gets one play request.
			if (status == PLAYING) {
				return;
			}
			// The local player resumes before the server is asked to send, so the first packets
			// are not dropped as paused. If the device cannot restart, this call still goes on and
			// the packets are dropped.
			streamPlayer.unPause();
			trPlayService.play(securityKey, sessionKey);
			status = PLAYING;
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Without the PLAYING check, this overload can reposition playback that is already running.
	 */
	public void play(long timeMillis) throws RemoteException {
		try {
			streamPlayer.unPause();
			trPlayService.play(securityKey, sessionKey, timeMillis);
			status = PLAYING;
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	public void stop() throws RemoteException {
		try {
			// The local side and status change first, so the status is STOPPED even if the server
			// call fails.
			streamPlayer.pause();
			status = STOPPED;
			if (trPlayService != null) {
				trPlayService.stop(securityKey, sessionKey);
			}
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	public void pause() throws RemoteException {
		try {
			// The local device stops before the server pauses, so packets still in flight are
			// dropped, and the state is PAUSED even if the server call fails.
			streamPlayer.pause();
			status = PAUSED;
			trPlayService.pause(securityKey, sessionKey);
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	public void jumpToAbsoluteTime(long time) throws RemoteException {
		try {
			// The status and the local player are left as they are.
			if (trPlayService != null) {
				trPlayService.jumpToAbsoluteTime(securityKey, sessionKey, time);
			}
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	public long getCurrentAbsoluteTime() throws RemoteException {
		try {
			return trPlayService.getCurrentAbsoluteTime(securityKey, sessionKey);
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Never actually throws; the value was captured in openSession.
	 */
	public long getStartTime() throws RemoteException {
		return absoluteStartTime;
	}

	public long getLength() throws RemoteException {
		try {
			// Asked of the server on each call.
			return trPlayService.getOverallDuration(securityKey, sessionKey);
		} catch (java.rmi.RemoteException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		} catch (com.talnetix.base.exception.SecurityException e) {
			trPlayService = null;
			throw new RemoteException(e.getMessage());
		}
	}

	public void currentPlaybackTime(long milliSecs) {
		// forward this onto our listener if one is registered
		if (timeListener != null) {
			timeListener.currentPlaybackTime(milliSecs);
		}
	}

	public void handleEndOfFile() {
		// The status is set before forwarding, so the listener sees isPlaying() false; the local
		// player is not paused here.
		status = STOPPED;
		// forward this onto our listener if one is registered
		if (timeListener != null) {
			timeListener.handleEndOfFile();
		}
	}
}
