package com.talnetix.app.remote.connection;

import com.talnetix.app.remoteui.settings.TRProfile;

import java.rmi.RemoteException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Keeps one Connection per recorder profile and logs it on again when needed. Only one dial-up
 * profile is connected at a time, since there is one modem line.
 */
public class ConnectionManager {

	private static Logger logger = Logger.getLogger("com.talnetix.app.remote.connection");

	private static ConnectionManager instance;

	private Hashtable connections = new Hashtable();
	private TRProfile currentDialupProfile;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Returns the profile's connection, logged on if the server accepts its PIN (a refused PIN
	 * leaves it connected but not logged in). A recorder that cannot be reached throws.
	 */
	public static Connection getConnection(TRProfile profile)
			throws ConnectionException, RemoteException {
		return getInstance().connect(profile);
	}

	public synchronized boolean isCurrentDialupProfile(TRProfile profile) {
		return profile != null && profile == currentDialupProfile;
	}

	private synchronized Connection connect(TRProfile profile)
			throws ConnectionException, RemoteException {
		if (profile.isDialup() && profile != currentDialupProfile) {
			if (currentDialupProfile != null) {
				// the modem line is taken over by the new profile
				connections.remove(currentDialupProfile);
			}
			currentDialupProfile = profile;
		}
		Connection con = (Connection) connections.get(profile);
		if (con == null) {
			// the constructor logs on
			con = new Connection(profile);
			connections.put(profile, con);
		} else if (!con.isConnectionLoggedIn()) {
			logger.info("Logging on again to " + profile.getAddress());
			con.logon(profile.getUser());
		}
		if (con.connectionStatus == Connection.FAILED_CONNECT) {
			connections.remove(profile);
			throw new ConnectionException(con.getConnectionFailureReason());
		}
		return con;
	}
}
