/*
 * Exposes the recorder's configuration as remote RMI calls. Nearly every method first authorizes
 * the caller's security key at ADMIN level through SecurityMgr and logs the returned user name. It
 * then reads or writes one settings group: most are kept in EmbeddedDB, while network, host and
 * clock values go through NetworkService and SystemInfo. Setters that take a settings object
 * reject null with InvalidSettingsException and run checks before storing, such as probing network
 * shares, resolving addresses and testing whether an address belongs to this host. Interface
 * changes run on background threads with rollback, and time changes are wrapped in
 * timeAboutToChange/timeChangeCompleted calls on RecorderApp.
 */
package com.talnetix.app.remote;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.services.NetworkService;
import com.talnetix.base.audio.file.AudioFileMgr;
import com.talnetix.base.exception.BusyException;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchiveSettings;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.NetworkInfo;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.SimpleHexAddressEncrypter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Remote object exported by UnicastRemoteObject on the port given to the constructor. Methods keep
 * no instance state between calls; everything they read or write lives in the singletons they
 * call, so concurrent remote calls share only that state and the static logger.
 */
public class TRConfigurationServiceImpl extends UnicastRemoteObject implements
	TRConfigurationServiceRI {

    private static final long serialVersionUID = -7125341688068265238L;
    private static Logger logger = Logger.getLogger("com.talnetix.app.remote");

    /**
     * Validates archive settings whose device type is a network share by mounting the share at
     * ARCHIVER_MOUNT_POINT and unmounting it at once. Any other device type, or a share type that
     * is neither WIN nor NFS, passes without a check. A mount failure becomes
     * InvalidSettingsException carrying the cause; the settings object is only read, never
     * changed.
     */
    private void checkNetworkShare(ArchiveSettings cfg)
	    throws InvalidSettingsException {
	if (cfg.getDeviceType() == ArchiveDeviceType.NETWORK_SHARE.getType()) {
	    // Try mounting the network share
	    try {
		if (cfg.getNsType() == NetworkShareType.WIN.getType()) {
		    SystemInfo.getInstance().mountWinShare(cfg.getNsPath(),
			    SystemInfo.ARCHIVER_MOUNT_POINT, cfg.getNsUserName(),
			    cfg.getNsPassword());
		} else if (cfg.getNsType() == NetworkShareType.NFS.getType()) {
		    SystemInfo.getInstance().mountNfsShare(cfg.getNsPath(),
			    SystemInfo.ARCHIVER_MOUNT_POINT);
		}
		// And then unmount it immediately
		try {
		    SystemInfo.getInstance().unMountShare(SystemInfo.ARCHIVER_MOUNT_POINT);
		} catch (SettingsUpdateException e) {
		}
	    } catch (SettingsUpdateException e) {
		String error = "Network share is not reachable";
		logger.error(error);
		throw new InvalidSettingsException(error, e);
	    }
	}
    }

    /**
     * Accepts anything InetAddress.getByName can resolve, which covers literal addresses and host
     * names found through DNS; only UnknownHostException becomes InvalidSettingsException. Callers
     * that treat blank input as "none" filter out "" before calling, since getByName resolves an
     * empty name to the loopback address.
     */
    private void checkIpAddress(String ipAddress)
	    throws InvalidSettingsException {
	try {
	    InetAddress.getByName(ipAddress);
	} catch (UnknownHostException e) {
	    String error = "Request does not specify an IP address";
	    logger.error(error, e);
	    throw new InvalidSettingsException(error, e);
	}
    }

    private boolean isMyIpAddress(String ipAddress) {
	boolean myIpMatch = false;
	List inetList = NetworkService.getInstance().getInetInterfaces();
	for (int idx = 0; idx < inetList.size(); idx++) {
	    InetInterface inet = (InetInterface) inetList.get(idx);
	    if (inet.getIpAddress() != null) {
		// The flag is overwritten for every interface that has an address, so the break straight
		// after a match is what keeps a later interface from resetting it to false.
		myIpMatch = (inet.getIpAddress().compareTo(ipAddress) == 0);
	    }
	    if (myIpMatch) {
		break;
	    }
	}
	return myIpMatch;
    }

    /**
     * Constructor declared to throw RemoteException
     * 
     * @throws RemoteException
     */
    public TRConfigurationServiceImpl(int port) throws RemoteException {
	// Exports this object on the given TCP port; with port 0 RMI picks an anonymous port.
	super(port);
    }
    
    
    /**
     * Authorization comes before anything is read, so a bad key yields SecurityException and
     * nothing is logged as obtained.
     */
    public AgentConfiguration getAgentConfiguration(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Agent Configuration");
	return EmbeddedDB.getInstance().getAgentConfiguration();
    }

    /**
     * Apart from the null check, the configuration is stored exactly as received; no field is
     * validated here.
     */
    public void setAgentConfiguration(String securityKey, AgentConfiguration cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Agent Configuration");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setAgentConfiguration(cfg);
    }
    
    
    public AutoArchiveSettings getAutoArchiveSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Auto Archive Settings");
	return EmbeddedDB.getInstance().getAutoArchiveSettings();
    }

    /**
     * Refuses any change while archiving runs. This check precedes authorization, so during
     * archiving even a caller with an invalid key gets BusyException rather than
     * SecurityException. The network share is probed next, so settings pointing at an unreachable
     * share are never stored.
     */
    public void setAutoArchiveSettings(String securityKey, AutoArchiveSettings cfg)
	    throws InvalidSettingsException, SecurityException, BusyException,
	    RemoteException {
	if ( RecorderStatusMgr.isArchiving() ) {
	    throw new BusyException("Archiving is in progress");
	}
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Auto Archive Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	checkNetworkShare(cfg);
	EmbeddedDB.getInstance().setAutoArchiveSettings(cfg);
    }
    
    
    /**
     * setAnalogChannelConfiguration reads this same stored object, replaces its analog list and
     * writes it back.
     */
    public ChannelConfiguration getChannelConfiguration(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Channel Configuration");
	return EmbeddedDB.getInstance().getChannelConfiguration();
    }

    /**
     * Replaces only the analog channel list inside the stored ChannelConfiguration. It reads the
     * current configuration, swaps in the new list and writes the whole object back, so all other
     * channel settings keep their stored values. An empty array gives an empty list, handed to
     * setAnalogChannelSettings like any other.
     */
    public void setAnalogChannelConfiguration(
	    String securityKey, AnalogChannelSettings[] cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Analog Channel Configuration");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	// Copies the array into a list in the same order, because ChannelConfiguration takes a List;
	// null elements are copied as they are.
	List analogChannelList = new ArrayList(cfg.length);
	for (int i = 0; i < cfg.length; i++) {
	    analogChannelList.add(cfg[i]);
	}
	ChannelConfiguration channelConf =
	    EmbeddedDB.getInstance().getChannelConfiguration();	
	// setAnalogChannelSettings reports a rejected list with the unchecked
	// IllegalArgumentException. It is turned into the declared InvalidSettingsException for the
	// remote caller, and in that case nothing is written back.
	try {
	    channelConf.setAnalogChannelSettings(analogChannelList);
	} catch (IllegalArgumentException e) {
	    String error = "Invalid channel configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error, e);
	}
	EmbeddedDB.getInstance().setChannelConfiguration(channelConf);
    }
    
    
    /**
     * Returns the stored extension configuration unchanged; the matching setter stores whatever
     * non-null object it gets.
     */
    public ExtensionConfiguration getExtensionConfiguration(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Extension Configuration");
	return EmbeddedDB.getInstance().getExtensionConfiguration();
    }

    public void setExtensionConfiguration(String securityKey, ExtensionConfiguration cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Extension Configuration");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setExtensionConfiguration(cfg);
    }
    
    
    public GeneralSettings getGeneralSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained General Settings");
	return EmbeddedDB.getInstance().getGeneralSettings();
    }

    /**
     * When the recorder ID changes, the new ID is pushed into stored recordings and their audio
     * files before the settings are saved. If that step throws, the caller gets RemoteException
     * and the general settings are not written, although recordings already updated keep the new
     * ID.
     */
    public void setGeneralSettings(String securityKey, GeneralSettings cfg)
	    throws InvalidSettingsException, SecurityException,	RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating General Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
	// Only a recorder ID that differs from the stored one starts the rewrite; other changes go
	// straight to setGeneralSettings.
	if (gs.getRecorderID() != cfg.getRecorderID()) {
	    logger.info("Remote user " + user +
		    " changing Recorder ID to " + cfg.getRecorderID());
            try {
                // Update all existing recordings with the new Recorder ID
        	DBManager.getMainDB().getRecordingTable().updateRecorderId(
        		user, cfg.getRecorderID());
                
                // After the table update, the loop walks the recordings page by page through
                // getMatchingRecordings, with a SearchCriteria built from 100, and rewrites each
                // audio file header so the files match the database rows.
                List rList = null;
                SearchCriteria sc = new SearchCriteria(100);
                while (true) {
                    try {
                	rList = DBManager.getMainDB().getRecordingTable().
                	    getMatchingRecordings(user, sc);
                    } catch (Exception e) {
                	break;
                    }
                    // An empty page ends the walk.
                    if (rList.isEmpty()) {
                	break;
                    }
                    Recording r = null;
                    for (Iterator itr = rList.iterator(); itr.hasNext(); ) {
                	r = (Recording) itr.next();
                	// A header that cannot be written is skipped, so one unreadable file does not
                	// stop the rest.
                	try {
				AudioFileMgr.updateFileHeader(r);
			} catch (IOException e) {
				//ignore
			}
                    }
                    // The last recording of the page supplies the start date, start time and
                    // channel number from which the next query resumes, so each page follows on
                    // from the one before it.
                    sc.setFollowOnQuery(
                	    r.getStartDate(), r.getStartTime(), r.getChannelNumber(), true);
                }
            } catch (DbUnavailableException ef) {
		logger.error("DB unavailable!?", ef);
		throw new RemoteException("Cannot change Recorder ID", ef);
	    } catch (Exception e) {
	    	logger.error("Unexpected DB problem", e);
	    	throw new RemoteException("Cannot change Recorder ID", e);
	    }
	}
	EmbeddedDB.getInstance().setGeneralSettings(cfg);
    }
 
    
    /**
     * Read live from the network configuration, not from EmbeddedDB.
     */
    public String getDefaultGateway(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained default gateway");
	NetworkInfo networkInfo = NetworkService.getInstance().getNetworkInfo();
	return networkInfo.getGateway();
    }

    public void setDefaultGateway(String securityKey, String gatewayIpAddress)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" setting default gateway");
	String ipAddress = null;
	if (gatewayIpAddress != null) {
	    ipAddress = gatewayIpAddress.trim();
	    if (("".compareTo(ipAddress) != 0) &&
		("0.0.0.0".compareTo(ipAddress) != 0)) {
		checkIpAddress(ipAddress);
	    } else {
		ipAddress = null;
	    }
	}

	try {
	    NetworkService.getInstance().setGateway(ipAddress);
	} catch (SettingsUpdateException e) {
	    String error = "Default gateway could not be set";
	    logger.error(error, e);
	    throw new RemoteException(error, e);
	}
    }

    
    /**
     * Read live from the network configuration, like the gateway.
     */
    public String getHostName(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained host name");
	NetworkInfo networkInfo = NetworkService.getInstance().getNetworkInfo();
	return networkInfo.getHostname();
    }

    /**
     * A null name becomes "" and any other name is trimmed. Unlike the address setters, the name
     * is not validated here, so an empty name reaches NetworkService.setHostName.
     */
    public void setHostName(String securityKey, String hostName)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" setting host name");
	String name = "";
	if (hostName != null) {
	    name = hostName.trim();
	}
	try {
	    NetworkService.getInstance().setHostName(name);
	} catch (SettingsUpdateException e) {
	    String error = "Host name could not be set";
	    logger.error(error, e);
	    throw new RemoteException(error, e);
	}
    }

    
    /**
     * Returns the DNS servers as NetworkService reports them; setNameServer below sets only the
     * first of them.
     */
    public String[] getNameServers(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained DNS servers");
	return NetworkService.getInstance().getDNSServers();
    }

    public void setNameServer(String securityKey, String nameServer)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" setting name server");
	String ipAddress = null;
	if (nameServer != null) {
	    ipAddress = nameServer.trim();
	    if (("".compareTo(ipAddress) != 0) &&
		("0.0.0.0".compareTo(ipAddress) != 0)) {
		checkIpAddress(ipAddress);
	    } else {
		ipAddress = null;
	    }
	}

	try {
	    NetworkService.getInstance().setDNSServers(ipAddress, null);
	} catch (SettingsUpdateException e) {
	    String error = "Name server could not be set";
	    logger.error(error, e);
	    throw new RemoteException(error, e);
	}
    }

    
    /**
     * Wraps the live interface list on every call instead of reading stored settings.
     */
    public InetSettings getInetSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Inet Settings");
	return new InetSettings(
		NetworkService.getInstance().getInetInterfaces());
    }

    /**
     * Validates on the calling thread, then applies the change on a new thread and returns as soon
     * as that thread starts. Failures while applying are only logged, never reported to the remote
     * caller.
     */
    public void setInetSettings(String securityKey, InetSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Inet Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	
	// Preliminary IP address check
	for (Iterator itr = cfg.getInetList().iterator(); itr.hasNext();) {
	    InetInterface ii = (InetInterface) itr.next();
	    if ((ii.getIpAddress() == null) &&
		    (ii.isUsedByRmi() || ii.isUsedBySnmpAgent() ||
		    ii.isUsedByRemoteSniffer()) ){
		String error = "Must set a valid IP address for interface that "
		    + "is used by RMI, SNMP or VoIP Recording services";
		logger.error(error);
		throw new InvalidSettingsException(error);
	    }
	}
	
	final InetSettings updatedInetSettings = cfg;
	// Snapshot of the live interfaces, taken before the thread starts, so a rollback restores what
	// was active when the request arrived.
	final InetSettings oldInetSettings = new InetSettings(
		NetworkService.getInstance().getInetInterfaces());

	Thread thread = new Thread(new Runnable() {
	    public void run() {
		try {
		    try {
			// Waits 100 ms before reconfiguring; an interrupt only shortens the wait.
			Thread.sleep(100);
		    } catch (InterruptedException ex) {
		    }
		    NetworkService.getInstance().updateInetSettings(
			    updatedInetSettings);
		} catch (SettingsUpdateException ex) {
		    logger.error("Network Settings update failed", ex);
		    // If the update fails, the snapshot is reapplied; a failed restore is logged and not
		    // retried.
		    try {
			NetworkService.getInstance().updateInetSettings(
				oldInetSettings);
		    } catch (Exception e) {
			logger.error("Network Settings restore failed", e);
		    }
		}
	    }
	});
	thread.start();
    }


    /**
     * Combines setInetSettings with setDefaultGateway. Both inputs are fully validated before
     * anything changes, and the current interfaces and gateway are captured so that each step can
     * be rolled back.
     */
    public void setInetSettings(String securityKey, InetSettings cfg,
	    String gatewayIpAddress)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Inet Settings and default gateway");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	
	// Preliminary IP address check
	for (Iterator itr = cfg.getInetList().iterator(); itr.hasNext();) {
	    InetInterface ii = (InetInterface) itr.next();
	    if ((ii.getIpAddress() == null) &&
		    (ii.isUsedByRmi() || ii.isUsedBySnmpAgent() ||
		    ii.isUsedByRemoteSniffer()) ){
		String error = "Must set a valid IP address for interface that "
		    + "is used by RMI, SNMP or VoIP Recording services";
		logger.error(error);
		throw new InvalidSettingsException(error);
	    }
	}
	
	// Preliminary use Gateway IP address check
	String ipAddress = null;
	if (gatewayIpAddress != null) {
	    ipAddress = gatewayIpAddress.trim();
	    if (("".compareTo(ipAddress) != 0) &&
		("0.0.0.0".compareTo(ipAddress) != 0)) {
		checkIpAddress(ipAddress);
	    } else {
		ipAddress = null;
	    }
	}

	final InetSettings updatedInetSettings = cfg;
	final InetSettings oldInetSettings = new InetSettings(
		NetworkService.getInstance().getInetInterfaces());
	
	// Get current Gateway IP address in case we have to roll back
	NetworkInfo networkInfo = NetworkService.getInstance().getNetworkInfo();
	// The gateway in effect before the change; it is used only if setting the new gateway fails.
	final String oldGwAddress = networkInfo.getGateway();
	final String updatedGwAddress = ipAddress;
	    
	

	// The gateway is applied first. If that fails, the old gateway is restored and the thread
	// returns, so the interfaces are left alone. Only after the gateway succeeds are the interface
	// settings applied, and a failure there rolls back only the interfaces and keeps the new
	// gateway.
	Thread thread = new Thread(new Runnable() {
	    public void run() {
		// Update the gateway first
		try {
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
		try {
		    NetworkService.getInstance().setGateway(updatedGwAddress);
		} catch (SettingsUpdateException e) {
		    logger.error("Default gateway could not be set", e);
		    try {
			NetworkService.getInstance().setGateway(
				oldGwAddress);
		    } catch (SettingsUpdateException ex) {
			logger.error("Default gateway restore failed", ex);
		    }
		    return;
		}
		
		// Now update Inet settings
		try {
		    // A second 100 ms pause separates the gateway change from the interface update.
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
		try {
		    NetworkService.getInstance().updateInetSettings(
			    updatedInetSettings);
		} catch (SettingsUpdateException ex) {
		    logger.error("Network Settings update failed", ex);
		    try {
			NetworkService.getInstance().updateInetSettings(
				oldInetSettings);
		    } catch (Exception e) {
			logger.error("Network Settings restore failed", e);
		    }
		}
	    }
	});
	thread.start();
    }


    /**
     * Changes one interface on a background thread, with the same address rule as the list
     * versions. No snapshot is taken, so a failed update is only logged and nothing is restored.
     */
    public void setInetInterface(
	    String securityKey, InetInterface cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Inet Interface");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	
	// Preliminary IP address check
	if ((cfg.getIpAddress() == null) &&
		(cfg.isUsedByRmi() || cfg.isUsedBySnmpAgent() ||
		cfg.isUsedByRemoteSniffer()) ){
		String error = "Must set a valid IP address for interface that "
		    + "is used by RMI, SNMP or VoIP Recording services";
		logger.error(error);
		throw new InvalidSettingsException(error);
	}
	
	final InetInterface updatedInetInterface = cfg;
	
	Thread thread = new Thread(new Runnable() {
	    public void run() {
		try {
		    try {
			Thread.sleep(100);
		    } catch (InterruptedException ex) {
		    }
		    NetworkService.getInstance().setInetInterface(
			    updatedInetInterface);
		} catch (SettingsUpdateException ex) {
		    logger.error("Network Interface Settings update failed", ex);
		}
	    }
	});
	thread.start();
    }


    public InternalDialPlan getInternalDialPlan(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Internal Dial Plan");
	return EmbeddedDB.getInstance().getInternalDialPlan();
    }

    /**
     * Stores the dial plan as given once it is known to be non-null.
     */
    public void setInternalDialPlan(String securityKey, InternalDialPlan cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Internal Dial Plan");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setInternalDialPlan(cfg);
    }
    
    
    public ISDNProviderSettings getISDNProviderSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained ISDN Provider Settings");
	return EmbeddedDB.getInstance().getISDNProviderSettings();
    }

    /**
     * Stores the ISDN provider settings as given once they are known to be non-null.
     */
    public void setISDNProviderSettings(String securityKey, ISDNProviderSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating ISDN Provider Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setISDNProviderSettings(cfg);
    }
    
    
    public LicenseSettings getLicenseSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained License Settings");
	return EmbeddedDB.getInstance().getLicenseSettings();
    }

    /**
     * Builds the key from the hardware address of eth1, or of eth0 when eth1 is not found, passed
     * through SimpleHexAddressEncrypter. If neither interface is found, a fixed constant string is
     * returned instead.
     */
    public String getLicenseHardwareKey(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Hardware Key");
	String hardwareKey = null;
	
	InetInterface eth = SystemInfo.getInstance().getInetInterface("eth1");
	if ( eth == null ) {
	    eth = SystemInfo.getInstance().getInetInterface("eth0");
	}
	if (eth == null) {
	    hardwareKey = "0000 0000 0000 0000 0000 0000";
	} else {
	    hardwareKey = SimpleHexAddressEncrypter.getInstance().encrypt(
		    eth.getHardwareAddress() );
	}
	return hardwareKey;
    }
    
    /**
     * License settings are stored without further checks; the hardware key above is produced
     * separately and is not compared here.
     */
    public void setLicenseSettings(String securityKey, LicenseSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating License Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setLicenseSettings(cfg);
    }

    
    public ManualArchiveSettings getManualArchiveSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Manual Archive Settings");
	return EmbeddedDB.getInstance().getManualArchiveSettings();
    }

    /**
     * As with auto archive settings, a network share must mount before the settings are stored,
     * but there is no busy check for a running archive.
     */
    public void setManualArchiveSettings(
	    String securityKey, ManualArchiveSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Manual Archive Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	checkNetworkShare(cfg);
	EmbeddedDB.getInstance().setManualArchiveSettings(cfg);
    }
    
    
    public RecentCallsSettings getRecentCallsSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Recent Calls Settings");
	return EmbeddedDB.getInstance().getRecentCallsSettings();
    }

    public void setRecentCallsSettings(String securityKey, RecentCallsSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Recent Calls Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setRecentCallsSettings(cfg);
    }

    
    public RemoteManagerSettings getRemoteManagerSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Remote Manager Settings");
	return EmbeddedDB.getInstance().getRemoteManagerSettings();
    }

    /**
     * The RMI address must resolve and also match, as text, one of this host's interface
     * addresses. When a host name is given, the address DNS returns for it must be local as well;
     * for example, a name that resolves to another machine is rejected even if the IP field is
     * valid. A null host name skips that check.
     */
    public void setRemoteManagerSettings(String securityKey,
	    RemoteManagerSettings cfg) throws InvalidSettingsException, SecurityException,
		RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user + " updating Remote Manager Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	// Preliminary IP address and host name check
	checkIpAddress(cfg.getIpAddress());
	if (!isMyIpAddress(cfg.getIpAddress())) {
	    String error = "Invalid IP address for RMI - "
		+ cfg.getIpAddress() + " is not one of my IP addresses.";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	if (cfg.getHostName() != null) {
	    String ipAddress = null;
	    try {
		ipAddress = InetAddress.getByName(cfg.getHostName())
		    .getHostAddress();
	    } catch (UnknownHostException e) {
		String error = "Invalid host name for RMI - no DNS entry";
		logger.error(error);
		throw new InvalidSettingsException(error);
	    }
	    if (!isMyIpAddress(ipAddress)) {
		String error = "Invalid host name for RMI - "
		    + ipAddress + " is not one of my IP addresses.";
		logger.error(error);
		throw new InvalidSettingsException(error);
	    }
	}
	EmbeddedDB.getInstance().setRemoteManagerSettings(cfg);
    }
    
    
    public SearchArchiveSettings getSearchArchiveSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Search Archive Settings");
	return EmbeddedDB.getInstance().getSearchArchiveSettings();
    }

    /**
     * Like the archive setters, a network share must mount successfully before these settings are
     * stored.
     */
    public void setSearchArchiveSettings(
	    String securityKey, SearchArchiveSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Search Archive Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	checkNetworkShare(cfg);
	EmbeddedDB.getInstance().setSearchArchiveSettings(cfg);

    }
    
    
    public SessionSettings getSessionSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Session Settings");
	return EmbeddedDB.getInstance().getSessionSettings();
    }

    /**
     * Session settings are stored as given once they are known to be non-null.
     */
    public void setSessionSettings(String securityKey, SessionSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Session Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setSessionSettings(cfg);
    }
    
    
    public SignallingIDMap getSignallingIDMap(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Signalling ID Map");
	return EmbeddedDB.getInstance().getSignallingIDMap();
    }

    public void setSignallingIDMap(String securityKey, SignallingIDMap cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Signalling ID Map");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setSignallingIDMap(cfg);
    }
    
    
    /**
     * SMDR collector settings are kept in EmbeddedDB as CDR settings; the setter writes them back
     * through setCDRSettings.
     */
    public SMDRCollectorSettings getSMDRCollectorSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained SMDR Collector Settings");
	return EmbeddedDB.getInstance().getCDRSettings();
    }

    /**
     * The collector address must always resolve, but it has to be one of this host's addresses
     * only when the collector type is TCP_SERVER; for every other type any resolvable address is
     * accepted.
     */
    public void setSMDRCollectorSettings(String securityKey,
	    SMDRCollectorSettings cfg) throws InvalidSettingsException,
			SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user + " updating SMDR Collector Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	// Preliminary IP address check
	checkIpAddress(cfg.getAddress());
	if (cfg.getCollectorType() == SMDRCollectorType.TCP_SERVER.getType()) {
	    if (!isMyIpAddress(cfg.getAddress())) {
		String error = "Invalid IP address for SMDR collector - "
		    + cfg.getAddress() + " is not one of my IP addresses.";
		logger.error(error);
		throw new InvalidSettingsException(error);
	    }
	}
	EmbeddedDB.getInstance().setCDRSettings(cfg);
    }
    
    
    public SnifferProviderSettings getSnifferProviderSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained VoIP Provider Settings");
	return EmbeddedDB.getInstance().getSnifferProviderSettings();
    }

    /**
     * The service address is checked only when the client connection type is not EMBEDDED: it must
     * then resolve and be one of this host's addresses. For EMBEDDED it is stored unchecked.
     */
    public void setSnifferProviderSettings(String securityKey,
	    SnifferProviderSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating VoIP Provider Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	if (cfg.getClientConnectionType() !=
	    SnifferClientConnectionType.EMBEDDED.getType()) {
	    // Preliminary IP address check
	    checkIpAddress(cfg.getServiceAddress());
	    if (!isMyIpAddress(cfg.getServiceAddress())) {
		String error = "Invalid IP address VoIP packet collector - "
		    + cfg.getServiceAddress() + " is not one of my IP addresses.";
		logger.error(error);
		throw new InvalidSettingsException(error);
	    }
	}
	EmbeddedDB.getInstance().setSnifferProviderSettings(cfg);
    }
    
    
    /**
     * SNMP settings are stored in EmbeddedDB through getSnmpSettings and setSnmpSettings.
     */
    public SNMPSettings getSNMPSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained SNMP Settings");
	return EmbeddedDB.getInstance().getSnmpSettings();
    }

    public void setSNMPSettings(String securityKey, SNMPSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating SNMP Provider Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	EmbeddedDB.getInstance().setSnmpSettings(cfg);
    }
    
    
    /**
     * Overlays the stored settings with the current OS time zone and the current date as formatted
     * by DateTimeFormatter, so the caller sees live values rather than the last saved ones. The
     * object returned by EmbeddedDB is changed in place before it is returned.
     */
    public TimeDateSettings getTimeDateSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" obtained Time & Date Settings");
	TimeDateSettings settings =
	    EmbeddedDB.getInstance().getTimeDateSettings();
	settings.setTimeZone(SystemInfo.getInstance().getTimeZone());
	settings.setDate(
		DateTimeFormatter.getFormattedDateTime(new Date(), false)); 
	return settings;
    }

    /**
     * Applies a time zone change, then either a manual date or an NTP sync, and finally stores the
     * settings. Each exit this method takes after timeAboutToChange, whether success or
     * InvalidSettingsException, first calls timeChangeCompleted; any new exit path must do the
     * same.
     */
    public void setTimeDateSettings(String securityKey, TimeDateSettings cfg)
	    throws InvalidSettingsException, SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
		" updating Time & Date Settings");
	if (cfg == null) {
	    String error = "Request does not specify new configuration";
	    logger.error(error);
	    throw new InvalidSettingsException(error);
	}
	TimeDateSettings originalSettings =
	    EmbeddedDB.getInstance().getTimeDateSettings();
	// Prepare params for checks
	boolean changeTz = false;
	
	// A zone change is allowed only while RecorderStatusMgr reports no recordings. The comparison
	// ignores case, so "UTC" against a stored "utc" is not treated as a change.
	if (!cfg.getTimeZone().equalsIgnoreCase(
		originalSettings.getTimeZone())) {
	    if (RecorderStatusMgr.getNumberOfRecordings() != 0) {
		throw new InvalidSettingsException(
			Messages.getString("EmbeddedSettingsImpl.Cannot_change_timezone_once_calls_are_recorded_9"));
	    } else {
		// Flag time zone change as necessary
		changeTz = true;
	    }
	}
	// With NTP on, at least one of the two server addresses must be non-empty. This is checked
	// before any system change, so nothing is touched when it fails.
	if (cfg.isUseNTP() &&
	    cfg.getNtpServerAddress().equalsIgnoreCase("") &&
	    cfg.getNtpServer2Address().equalsIgnoreCase("")) {
	    throw new InvalidSettingsException(
		    Messages.getString("EmbeddedSettingsImpl.Please_specify_NTP_server"));
	}

	// Can have a complete change of time/date and/or tz.
	RecorderApp.getInstance().timeAboutToChange();

	// First change time zone as necessary
	if (changeTz) {
	    try {
		logger.info("Remote user " + user +
			" settings time zone to " + cfg.getTimeZone());
		// The OS zone is set first. The JVM default zone and DateTimeFormatter are updated only if
		// that succeeds, so Java-side time follows the system.
		SystemInfo.getInstance().setTimeZone(cfg.getTimeZone());

		// Change default time zone now
		TimeZone.setDefault(TimeZone.getTimeZone(cfg.getTimeZone()));
		DateTimeFormatter.timeZoneChanged();
	    } catch (SettingsUpdateException e) {
		logger.error("Faild to change the time zone", e);
		RecorderApp.getInstance().timeChangeCompleted();
		throw new InvalidSettingsException(
			"Update failed" + e.getMessage()); 
	    }
	}

	// Now either set new time/date or sync NTP and then store settings

	// Stop NTP before updating the date/time
	try {
	    // Stopping ntpd here means a manual date is not adjusted by a running daemon, and in NTP
	    // mode the daemon restarts with the new server list. A failure to stop it is ignored.
	    SystemInfo.getInstance().initdService("ntpd", "stop");
	} catch (SettingsUpdateException e) {
	    // Cannot do much - ignore
	}
	if (!cfg.isUseNTP()) {
	    // Can set new date/time for the OS
	    logger.info("Remote user " + user +
		    " settings date to " + cfg.getDate());
	    Date date;
	    try {
		// A bad date string comes back as IllegalArgumentException. By this point a zone change
		// may already be in effect, and it is not reverted.
		date = DateTimeFormatter.parseDateTime(cfg.getDate());
	    } catch (IllegalArgumentException e) {
		logger.error("Failed to read the date", e);
		RecorderApp.getInstance().timeChangeCompleted();
		throw new InvalidSettingsException(
			"Update failed" + e.getMessage());
	    }

	    // Set the OS date/time
	    try {
		SystemInfo.getInstance().setDate(date);
	    } catch (SettingsUpdateException e) {
		logger.error("Failed to set the date", e);
		RecorderApp.getInstance().timeChangeCompleted();
		throw new InvalidSettingsException(
			"Update failed" + e.getMessage()); 
	    }
	} else {
	    // Use NTP to sync date/time
	    logger.info("Remote user " + user +
		    " synchronising date to NTP server(s).");
	    // The list holds the non-empty addresses in order, so with only the second address set it
	    // has one entry.
	    List ntpServers = new LinkedList();
	    if (!cfg.getNtpServerAddress().equalsIgnoreCase("")) {
		ntpServers.add(new String(cfg.getNtpServerAddress()));
	    }
	    if (!cfg.getNtpServer2Address().equalsIgnoreCase("")) {
		ntpServers.add(new String(cfg.getNtpServer2Address()));
	    }
	    try {
		SystemInfo.getInstance().setNtpServers(ntpServers);
		// If writing the server list or starting ntpd fails, ntpd is stopped again and the new
		// settings are not stored.
		SystemInfo.getInstance().initdService("ntpd", "start");
	    } catch (SettingsUpdateException e) {
		logger.error("Failed to start the NTP service", e);
		try {
		    SystemInfo.getInstance().initdService("ntpd", "stop");
		} catch (SettingsUpdateException e1) {
		    // Cannot do much - ignore
		}
		RecorderApp.getInstance().timeChangeCompleted();
		throw new InvalidSettingsException(
			Messages.getString("EmbeddedSettingsImpl.CannotSyncNTP")); //$NON-NLS-1$
	    }
	}
	// The settings are stored only after every system change has succeeded.
	EmbeddedDB.getInstance().setTimeDateSettings(cfg);
	RecorderApp.getInstance().timeChangeCompleted();
    }
    
    
    /**
     * Delegates to SystemInfo.zipSettings; the log message and removeTemporySettingsFile both
     * refer to /tmp/settings.trs.
     */
    public void zipSettings(String securityKey)	    
	throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
	" archived settings to /tmp/settings.trs");
	SystemInfo.getInstance().zipSettings();
    }
    

    /**
     * Delegates to SystemInfo.unzipSettings; any error it reports reaches the caller through the
     * declared exceptions.
     */
    public void unzipAndLoadSettings(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user +
	" applied settings from /tmp/settings.trs");
	SystemInfo.getInstance().unzipSettings();
    }
    

    /**
     * The result of File.delete is ignored, and delete returns false rather than throwing when the
     * file is absent, so the call completes whether or not the file existed.
     */
    public void removeTemporySettingsFile(String securityKey)
	    throws SecurityException, RemoteException {
	String user = SecurityMgr.getInstance().authorizeUser (
		SecurityLevelType.ADMIN, securityKey);
	logger.info("Remote user " + user + " removed /tmp/settings.trs");
	File f = new File(
		"/tmp/settings.trs");
	f.delete();
    }

}
