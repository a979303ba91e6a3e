/*
 * Exposes system-level operations over RMI: a liveness ping, logon, status, ID and time queries,
 * tails of two system log files, shutdown and restart, and removal of an SMDR parser. Apart from
 * ping and logon, every method first asks the SecurityMgr singleton to authorize the caller's key.
 * Queries need USER level, while shutdown, restart and parser removal need ADMIN level. Every
 * method except the channel status query then logs the authorized user name before handing the
 * work to a singleton such as Recorder, RecorderStatusMgr or RecorderApp. Shutdown and restart
 * return at once and act from a background thread.
 */
package com.talnetix.app.remote;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.bom.SystemStatus;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.cti.CDRStringProcessor;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.util.FileMgr;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implements System Service Remote Interface.
 * 
 * 
 */
public class TRSystemServiceImpl extends UnicastRemoteObject implements
		TRSystemServiceRI {
	private static final long serialVersionUID = 7191534684788683057L;

	// logging
	private static Logger logger = Logger
			.getLogger("com.talnetix.app.remote");

	// ctors
	public TRSystemServiceImpl(int port) throws RemoteException {
		// super(port) exports this object for RMI on the given port.
		super(port);
	}

	// operations
	public void ping() throws RemoteException {
		// does the trick (returns void)
	}

	/**
	 * This is the only operation besides ping that takes no security key. SecurityMgr checks the
	 * PIN and user name and issues the SecurityKey that the other calls depend on, and the log
	 * records the level granted.
	 */
	public SecurityKey logon(String pin, String userName)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		SecurityKey sk = SecurityMgr.getInstance().logon(pin, userName);
		logger.info("Remote user " + userName + " logged in as "
				+ sk.getSecurityLevel());

		return sk;
	}

	public SystemStatus getSystemStatus(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained system status");

		return RecorderStatusMgr.getRecorderStatus();
	}

	public ChannelStatus[] getChannelsStatus(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				securityKey);

		// This method authorizes at USER level but, unlike the other queries here, writes no log
		// line.
		return Recorder.getInstance().getChannelsStatus();
	}

	public int getRecorderID(String securityKey) throws com.talnetix.base.exception.SecurityException,
			RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained system ID");

		// The recorder ID is read from the general settings of the EmbeddedDB singleton.
		GeneralSettings gs = EmbeddedDB.getInstance()
				.getGeneralSettings();
		return gs.getRecorderID();
	}

	public String getTime(String securityKey) throws com.talnetix.base.exception.SecurityException,
			RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained system time");

		// The time is always given in UTC, whatever the host's zone is. The trailing zZ renders as
		// the zone name followed by its numeric offset, giving UTC+0000.
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss zZ");
		sdf.setTimeZone(tz);

		// A single Date is formatted for both the log and the return value, so the logged time
		// matches exactly what the caller receives.
		Date dt = new Date();
		logger.info("Current system time: " + sdf.format(dt));
		return sdf.format(dt);
	}

	public void shutdown(String securityKey) throws com.talnetix.base.exception.SecurityException,
			RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("*** System shutdown remotely by " + user);

		// shutdown(false) runs on a separate thread so this remote call can return to the client
		// before the service stops. restart below differs only in passing true.
		Thread t = new Thread(new Runnable() {
			public void run() {
				// short delay in order to return to caller properly
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// shut down
				RecorderApp.getInstance().shutdown(false);
			}
		});
		t.start();
	}

	public void restart(String securityKey) throws com.talnetix.base.exception.SecurityException,
			RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("*** System restarted remotely by " + user);

		Thread t = new Thread(new Runnable() {
			public void run() {
				// short delay in order to return to caller properly
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// restart
				RecorderApp.getInstance().shutdown(true);
			}
		});
		t.start();
	}

	public Vector getJLogEntries(String securityKey, int logEntryCnt)
			throws IOException, com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained system J log");

		// read file and return
		Pattern ptrn = Pattern.compile(".*");
		// The pattern .* matches the text of any line, so no line content is singled out. An
		// IOException while reading the systemLogJ file reaches the caller, as the method
		// declares.
		return FileMgr.readLastLines(FileMgr
				.getFullTempPath("systemLogJ"), logEntryCnt, ptrn);
	}

	public Vector getCLogEntries(String securityKey, int logEntryCnt)
			throws IOException, com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained system C log");

		// read file and return
		Pattern ptrn = Pattern.compile(".*");
		// This is the same read as for the J log, but on the systemLogC file.
		return FileMgr.readLastLines(FileMgr
				.getFullTempPath("systemLogC"), logEntryCnt, ptrn);
	}

	public void removeSmdrParser(String securityKey, String name)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " removed SMDR parser: " + name);

		// Removing a parser by name requires ADMIN level, unlike the read-only queries in this
		// class, which need only USER.
		CDRStringProcessor.getInstance().removeParser(name);
	}

}
