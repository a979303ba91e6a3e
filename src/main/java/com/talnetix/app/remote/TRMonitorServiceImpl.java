/*
 * Serves remote monitoring requests: each public call first authorizes the key at USER level
 * through SecurityMgr and logs the returned user name. It then delegates to the Recorder or
 * MonitorClientManager singletons and keeps no state of its own. The oldest and youngest lookups
 * share findActiveRecording, which walks the Recorder's active list and skips channels where
 * MonitorClientManager reports monitoring disabled. Monitoring started with startRemoteMonitor is
 * ended by passing the same address to stopRemoteMonitor, which takes no port.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.recorder.Recorder;

import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements the Remote Recording Monitoring Service: lists the calls in progress and streams
 * their live audio to a client's UDP address. The port number of a call is its channel number.
 */
public class TRMonitorServiceImpl extends UnicastRemoteObject implements
		TRMonitorServiceRI {

	/**
	 * UnicastRemoteObject is Serializable; a fixed id keeps the serialized form stable when this
	 * class is rebuilt.
	 */
	private static final long serialVersionUID = 1L;

	// logging
	private static Logger logger = Logger
			.getLogger("com.talnetix.app.remote");

	/**
	 * In standard RMI, a port of 0 lets the runtime choose any free port.
	 */
	public TRMonitorServiceImpl(int port) throws RemoteException {
		// Exports this object for RMI on the given port.
		super(port);
	}

	public void addNote(String securityKey, int portNum, String note)
			throws SecurityException, RemoteException {
		// Authorization runs first, so a key that fails it ends the call with SecurityException
		// before the log line or the note; the returned user name is used only in the log.
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " added a note to the call on port " + portNum);

		// Recorder signals with false that no note was attached, and that becomes a
		// RemoteException naming the port.
		if (!Recorder.getInstance().addNote(portNum, note)) {
			throw new RemoteException("No call in progress on port " + portNum);
		}
	}

	public List getActiveRecordings(String securityKey)
			throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained active recordings");

		// Returns the Recorder's list unfiltered, so it can include channels that
		// findActiveRecording leaves out because monitoring is disabled there.
		return Recorder.getInstance().getActiveRecordings();
	}

	public Recording getOldestActiveRecording(String securityKey)
			throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained oldest active recording");

		return findActiveRecording(true);
	}

	public Recording getYoungestActiveRecording(String securityKey)
			throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained youngest active recording");

		return findActiveRecording(false);
	}

	public void startRemoteMonitor(String securityKey, int srvPortNum,
			InetSocketAddress address) throws TooManySessionsException,
			MonitoringDisabledException, SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " monitoring port " + srvPortNum
				+ " to " + address);

		// Only IllegalArgumentException is rewrapped, keeping its message but dropping its cause;
		// the declared TooManySessionsException and MonitoringDisabledException pass through
		// unchanged.
		try {
			MonitorClientManager.getInstance().startRemoteMonitor(srvPortNum, address);
		} catch (IllegalArgumentException e) {
			throw new RemoteException(e.getMessage());
		}
	}

	public void stopRemoteMonitor(String securityKey, InetSocketAddress address)
			throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " stopped monitoring to " + address);

		// The monitoring to stop is identified by the client address alone.
		MonitorClientManager.getInstance().stopRemoteMonitor(address);
	}

	/**
	 * The oldest (or youngest) call in progress, leaving out calls that may not be monitored;
	 * null if there is none.
	 */
	private Recording findActiveRecording(boolean oldest) {
		List active = Recorder.getInstance().getActiveRecordings();
		Recording found = null;
		for (int i = 0; i < active.size(); i++) {
			// The list is raw, so an element that is not a Recording would throw
			// ClassCastException here.
			Recording rec = (Recording) active.get(i);
			if (MonitorClientManager.getInstance().isMonitoringDisabled(rec.getChannelNumber())) {
				continue;
			}
			// The first eligible recording seeds found; after that, rec replaces it when "rec
			// starts before found" equals oldest. Example, starts at minutes 5, 0 and 10:
			// oldest=true ends on minute 0, oldest=false on minute 10. With equal start times
			// before() is false, so oldest keeps the earlier-listed one and youngest takes the
			// later-listed one.
			if (found == null
					|| rec.getStartDateTime().before(found.getStartDateTime()) == oldest) {
				found = rec;
			}
		}
		// null when the list is empty or every active channel has monitoring disabled.
		return found;
	}
}
