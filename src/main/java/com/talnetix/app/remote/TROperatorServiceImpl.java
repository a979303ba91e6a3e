/*
 * Exposes administrator-only maintenance operations over RMI: the upgrade reboot, password reset,
 * erasing all recordings, restoring factory defaults and setting the system model. Each of the
 * five public methods first asks the SecurityMgr singleton to authorize the caller's key at ADMIN
 * level, so a SecurityException stops the call before anything is logged or changed. The method
 * then logs the returned user name and acts. Data work goes to the AdminService field, while the
 * upgrade reboot goes to RecorderApp on a background thread.
 */
package com.talnetix.app.remote;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.services.AdminService;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.security.SecurityMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Implements the Remote Operator Service Remote Interface.
 * 
 */
public class TROperatorServiceImpl extends UnicastRemoteObject implements
		TROperatorServiceRI {
	private static final long serialVersionUID = -2522928629441747777L;

	// logging
	private static Logger logger = Logger
			.getLogger("com.talnetix.app.remote");

	// services
	private AdminService adminService = new AdminService();

	/**
	 * super(port) exports this object for RMI on the given port, so remote calls can reach it as
	 * soon as construction finishes.
	 */
	public TROperatorServiceImpl(int port) throws RemoteException {
		super(port);

		adminService = new AdminService();
	}

	public void shutdownForUpgrade(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("*** System rebooted (for upgrade) remotely by " + user);

		// The reboot runs on its own thread so this remote call can return to the client before
		// the JVM goes down. Unlike restart in the system service, it calls System.exit(0) after
		// shutdown(true).
		Thread t = new Thread(new Runnable() {
			public void run() {
				// short delay in order to return to caller properly
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				// shut down and restart
				RecorderApp.getInstance().shutdown(true);
				// terminate JVM
				System.exit(0);
			}
		});
		t.start();
	}

	public void resetPasswords(String securityKey) throws com.talnetix.base.exception.SecurityException,
			RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " reset all system passwords");

		// now we are set - reset all passwords
		adminService.resetPasswords();
	}

	public void eraseAllRecordings(String securityKey) throws com.talnetix.base.exception.SecurityException,
			RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " deleted all recordings");

		// perform the deletion
		try {
			adminService.eraseAllCalls();
		} catch (DbUnavailableException ex) {
			// Each of the three failure types becomes a RemoteException holding only its message,
			// so the client sees neither the original exception type nor its stack.
			throw new RemoteException(ex.getMessage());
		} catch (SQLException ex) {
			throw new RemoteException(ex.getMessage());
		} catch (SQLite.Exception ex) {
			throw new RemoteException(ex.getMessage());
		}
	}

	public void restoreFactoryDefaults(String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " restored factory defaults");

		adminService.restoreFactoryDefaults();
	}

	public void setModel(int modelNumber, String securityKey)
			throws com.talnetix.base.exception.SecurityException, RemoteException {
		// authenticate
		String user = SecurityMgr.getInstance().authorizeUser(
				SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user + " set system model to "
				+ modelNumber);

		try {
			adminService.setModel(modelNumber);
		} catch (IllegalArgumentException ex) {
			throw new RemoteException(ex.getMessage());
		}
	}

}
