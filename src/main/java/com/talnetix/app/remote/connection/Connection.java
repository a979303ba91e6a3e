package com.talnetix.app.remote.connection;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRAgentServiceRI;
import com.talnetix.app.remote.TRArchiveServiceRI;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRManualCallControlServiceRI;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TROperatorServiceRI;
import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSmdrServiceRI;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.tech.util.SimpleStringEncrypter;
import com.talnetix.tech.util.StringUtils;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Holds one profile's link to the remote server: the bound service stubs, the status code and the
 * security key from logon. Status only moves through logon, or through setConnectionStatus from
 * outside.
 */
public class Connection {

	// CONNECTION STATUSES
	public static final int NOT_CONNECTED = 0;
	/**
	 * Bound and reachable, but no security key yet; also the state left after the server rejects
	 * the credentials.
	 */
	public static final int CONNECTED = 1;
	public static final int FAILED_CONNECT = 2;
	public static final int LOGGED_IN = 3;
	
	// CONNECTION
	protected int connectionStatus = NOT_CONNECTED;
	/**
	 * Null until an attempt fails; not cleared by a later success, so read it only when the status
	 * is not LOGGED_IN.
	 */
	protected String connectionFailureReason;
	
	// REMOTE INTERFACES
	private TRSystemServiceRI trSystemService;
	private TROperatorServiceRI trOperatorService;
	private TRManualCallControlServiceRI trManualCallControlService;
	private TRMonitorServiceRI trMonitorService;
	private TRPlayServiceRI trPlayService;
	private TRArchiveServiceRI trArchiveService;
	private TRDatabaseServiceRI trDatabaseService;
	private TRConfigurationServiceRI trConfigurationService;
	private TRAgentServiceRI trAgentService;
	private TRSmdrServiceRI trSmdrService;

	// TR PROFILE
	private TRProfile trProfile;
	
	// SECURITY KEY
	private SecurityKey securityKey;

	// REGISTRY PORT (used to find the RMI Registry)
	private int registryPort = 10010;

	// LOGGER
	private static Logger logger = Logger.getLogger("com.talnetix.app.remote.connection");
	
	/**
	 * Creates the connection and logs on with the profile's user.
	 * @param trLan the profile to connect with
	 */
	public Connection(TRProfile trLan) {
		// The profile must be set before logon, because connect and bind read it from the field
		// rather than from the argument.
		this.trProfile = trLan;
		// Copied before logon so bind looks up the registry on the profile's port, not the default
		// 10010.
		this.registryPort = trLan.getRmiPort();
		try {
			// A failed logon is logged and swallowed, so construction always succeeds; check
			// isConnectionLoggedIn or the status afterwards.
			logon(trLan.getUser());
		} catch (RemoteException re) {
			if (logger.isDebugEnabled())
				logger.debug("Can not logon: \n"+re);
			re.printStackTrace();
		}
	}

	/**
	 * Set the RMIRegistry Port
	 * @param port 
	 */
	public void setRegistryPort(int port) {
		this.registryPort = port; 
	}

	/**
	 * Dials if the profile needs it, binds every service, then logs on. Remote and dial failures
	 * leave FAILED_CONNECT and are thrown; a rejected logon leaves CONNECTED and returns normally
	 * with the reason stored.
	 */
	public void logon(String user) throws RemoteException {
		try {
			connect(trProfile);
			// bind never throws; a registry failure shows up only as null stubs, hence the null
			// check below.
			bind(trProfile.getAddress());
			// Only the system service is required, because logon goes through it; other services
			// may stay null and are merely logged.
			if (trSystemService == null) {
				connectionFailureReason = StringUtils.printf(Messages.getString("TRConnection.Cannot_bind_to_TR_%s_1"), trProfile.getAddress());	//$NON-NLS-1$
				throw new RemoteException(connectionFailureReason);
			}
			// CONNECT SUCCESS
			connectionStatus = CONNECTED;
			// LOGON
			String clearPin = SimpleStringEncrypter.getInstance().decrypt(trProfile.getPin());
			// The profile stores the PIN encrypted, so it is decrypted just before the call.
			securityKey = trSystemService.logon(clearPin, user);
			// Set only after the key is returned, so a throwing logon never reaches LOGGED_IN.
			connectionStatus = LOGGED_IN;
		} catch (RemoteException re) {
			connectionFailureReason=re.getMessage();
			connectionStatus = FAILED_CONNECT;
			throw re;
		} catch (com.talnetix.base.exception.SecurityException ase) {
			connectionFailureReason=ase.getMessage();
			// The link itself is up, so the status drops back to CONNECTED and no exception
			// escapes.
			connectionStatus = CONNECTED;
		} catch (ConnectionException ce) {
			connectionFailureReason=ce.getMessage();
			connectionStatus = FAILED_CONNECT;
			// The dial-up failure is rethrown as a RemoteException, so callers only need to handle
			// one checked type.
			throw new RemoteException(StringUtils.printf(Messages.getString("TRConnection.Cannot_bind_to_TR_%s_1"), trProfile.getAddress()));	//$NON-NLS-1$
		}
	}

	public boolean isConnectionLoggedIn() {
		return (connectionStatus==LOGGED_IN);
	}

	public String getConnectionFailureReason() {
		return connectionFailureReason;
	}
	
	/**
	 * Returns the TR System Service
	 * @return TRSystemServiceRI
	 */
	public TRSystemServiceRI getSystemService() {
		return trSystemService;
	}

	/**
	 * Returns the TR Operator Service
	 * @return TROperatorServiceRI
	 */
	public TROperatorServiceRI getOperatorService() {
		return trOperatorService;
	}

	/**
	 * Returns the TR Manual Call Control Service
	 * @return TRManualCallControlServiceRI
	 */
	public TRManualCallControlServiceRI getManualCallControlService() {
		return trManualCallControlService;
	}
	
	/**
	 * Returns the Monitoring Service
	 * @return TRMonitorServiceRI
	 */
	public TRMonitorServiceRI getMonitorService() {
		return trMonitorService;
	}

	/**
	 * Returns the Play Service
	 * @return TRPlayServiceRI
	 */
	public TRPlayServiceRI getPlayService() {
		return trPlayService;
	}

	/**
	 * Returns the Archive Service
	 * @return TRArchiveServiceRI
	 */
	public TRArchiveServiceRI getArchiveService() {
		return trArchiveService;
	}

	/**
	 * Returns the Database Service
	 * @return TRDatabaseServiceRI
	 */
	public TRDatabaseServiceRI getDatabaseService() {
		return trDatabaseService;
	}

	/**
	 * Returns the TR Configuration Service
	 * @return TRConfigurationServiceRI
	 */
	public TRConfigurationServiceRI getConfigurationService() {
		return trConfigurationService;
	}
	
	/**
	 * Returns the TR Agent Service
	 * @return TRAgentServiceRI
	 */
	public TRAgentServiceRI getAgentService() {
		return trAgentService;
	}
	
	/**
	 * Returns the TR SMDR Service
	 * @return TRSmdrServiceRI
	 */
	public TRSmdrServiceRI getSmdrService() {
		return trSmdrService;
	}
	
	/**
	 * Returns true if administrator account logon
	 */
	public boolean isAdministratorLogon() {
		if(securityKey==null) return false;
		// Compares the type codes, while isUserLogon compares the level objects themselves; keep
		// that difference in mind when changing either one.
		return (securityKey.getSecurityLevel().getType()==SecurityLevelType.ADMIN.getType());
	}

	/**
	 * Returns true if user account logon
	 */
	public boolean isUserLogon() {
		if(securityKey==null) return false;
		return securityKey.getSecurityLevel()==SecurityLevelType.USER;
	}

	public String getSecurityKey() {
		String key=null;
		if(securityKey!=null) key=securityKey.toString();
		return key;
	}
	
	public TRProfile getProfile() {
		return trProfile;
	}

	/**
	 * Lets callers override the status, for example to mark the connection dropped, without
	 * touching the stubs or the key.
	 */
	public void setConnectionStatus(int status) {
		connectionStatus = status;
	}	
	
	/** OPTIONALLY DIAL UP BEFORE CONNECTING.
	 * @throws ConnectionException 
	 */
	private void connect(TRProfile profile) throws ConnectionException {
		if (profile.isDialup()) {
			DialupMgr.getInstance().dial(profile.getDialupNumber(), profile.getDialupUser(), profile.getDialupPassword());
		}
	}

	/** BIND TO REMOTE IN SERVICE OBJECT.
	 * @param trHost the host address for creating stub connection
	 */
	private void bind(String trHost) {
		// Services are bound in sequence, so a RemoteException partway through leaves some stubs
		// set and others not yet tried.
		try {
			// FIRST CREATE THE REMOTE SYSTEM SERVICE
			trSystemService = TRRemoteUtility.getSystemService(trHost, registryPort);
			if (trSystemService == null) {
				logger.error("Failed to bind to remote TR System Service."); //$NON-NLS-1$
			}
			// A null result for any later service is only logged and binding carries on with the
			// rest.
			trOperatorService = TRRemoteUtility.getOperatorService(trHost, registryPort);
			if (trOperatorService == null) {
				logger.error("Failed to bind to remote TR Operator Service."); //$NON-NLS-1$
			}
			trManualCallControlService = TRRemoteUtility.getManualCallControlService(trHost, registryPort);
			if (trManualCallControlService == null) {
				logger.error("Failed to bind to remote TR Manual Call Control Service."); //$NON-NLS-1$
			}
			trMonitorService = TRRemoteUtility.getMonitorService(trHost, registryPort);
			if (trMonitorService == null) {
				logger.error("Failed to bind to remote TR Monitor Service."); //$NON-NLS-1$
			}				
			trPlayService = TRRemoteUtility.getPlayService(trHost, registryPort);
			if (trPlayService == null) {
				logger.error("Failed to bind to remote TR Play Service."); //$NON-NLS-1$
			}
			trArchiveService = TRRemoteUtility.getArchiveService(trHost, registryPort);
			if (trArchiveService == null) {
				logger.error("Failed to bind to remote TR Archive Service."); //$NON-NLS-1$
			}
			trDatabaseService = TRRemoteUtility.getDatabaseService(trHost, registryPort);
			if (trDatabaseService == null) {
				logger.error("Failed to bind to remote TR Database Service."); //$NON-NLS-1$
			}
			trConfigurationService = TRRemoteUtility.getConfigurationService(trHost, registryPort);
			if (trConfigurationService == null) {
				logger.error("Failed to bind to remote TR Configuration Service."); //$NON-NLS-1$
			}
			trAgentService = TRRemoteUtility.getAgentService(trHost, registryPort);
			if (trAgentService == null) {
				logger.error("Failed to bind to remote TR Agent Service."); //$NON-NLS-1$
			}
			trSmdrService = TRRemoteUtility.getSmdrService(trHost, registryPort);
			if (trSmdrService == null) {
				logger.error("Failed to bind to remote TR SMDR Service."); //$NON-NLS-1$
			}
		} catch (RemoteException e) {
			// RELEASE
			trSystemService = null;
			// All stubs are cleared together, so a failure partway through never leaves a mix of
			// old and new stubs; logon then sees a null system service.
			trOperatorService = null;
			trManualCallControlService = null;
			trMonitorService = null;
			trPlayService = null;
			trArchiveService = null;
			trDatabaseService = null;
			trConfigurationService = null;
			trAgentService = null;
			trSmdrService = null;
		}
	}
}
