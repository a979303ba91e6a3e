/*
 * Declares a getter and setter pair for most settings objects, plus single-value calls for network
 * details and three calls that take nothing but the key. Every call takes the security key first
 * and declares the imported SecurityException, which shadows java.lang.SecurityException. Every
 * setter also declares InvalidSettingsException and no getter does, so a validation failure can
 * only come back from a write. Settings objects are read and replaced whole; no call here changes
 * one field of a settings object.
 */
package com.talnetix.app.remote;

import com.talnetix.base.exception.BusyException;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AnalogChannelSettings;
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
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.TimeDateSettings;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the Configuration Service: get/set of every settings group (ADMIN only).
 */
public interface TRConfigurationServiceRI extends Remote {

	public AgentConfiguration getAgentConfiguration(String securityKey) throws
			SecurityException, RemoteException;

	public void setAgentConfiguration(String securityKey, AgentConfiguration cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public AutoArchiveSettings getAutoArchiveSettings(String securityKey) throws
			SecurityException, RemoteException;

	/**
	 * The only setter that also declares BusyException, so a caller of this one must handle that
	 * case as well as invalid settings.
	 */
	public void setAutoArchiveSettings(String securityKey, AutoArchiveSettings cfg) throws
			InvalidSettingsException, SecurityException, BusyException, RemoteException;

	/**
	 * Reads channels as one ChannelConfiguration, but no setter takes that type.
	 */
	public ChannelConfiguration getChannelConfiguration(String securityKey) throws
			SecurityException, RemoteException;

	/**
	 * Channel changes go through this array of AnalogChannelSettings; there is no
	 * setChannelConfiguration in this interface.
	 */
	public void setAnalogChannelConfiguration(String securityKey, AnalogChannelSettings[]
			cfg) throws InvalidSettingsException, SecurityException, RemoteException;

	public ExtensionConfiguration getExtensionConfiguration(String securityKey) throws
			SecurityException, RemoteException;

	public void setExtensionConfiguration(String securityKey, ExtensionConfiguration cfg)
			throws InvalidSettingsException, SecurityException, RemoteException;

	public GeneralSettings getGeneralSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setGeneralSettings(String securityKey, GeneralSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	/**
	 * The default gateway is read and written as a plain String, apart from InetSettings.
	 */
	public String getDefaultGateway(String securityKey) throws SecurityException,
			RemoteException;

	public void setDefaultGateway(String securityKey, String gatewayIpAddress) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public String getHostName(String securityKey) throws SecurityException,
			RemoteException;

	public void setHostName(String securityKey, String hostName) throws
			InvalidSettingsException, SecurityException, RemoteException;

	/**
	 * The getter returns an array of servers, while setNameServer takes a single String, so a
	 * client cannot write the whole list back in one call.
	 */
	public String[] getNameServers(String securityKey) throws SecurityException,
			RemoteException;

	public void setNameServer(String securityKey, String nameServer) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public InetSettings getInetSettings(String securityKey) throws SecurityException,
			RemoteException;

	public void setInetSettings(String securityKey, InetSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	/**
	 * Overload that carries the gateway address alongside the InetSettings, so both travel in one
	 * call instead of setInetSettings followed by setDefaultGateway.
	 */
	public void setInetSettings(String securityKey, InetSettings cfg, String
			gatewayIpAddress) throws InvalidSettingsException, SecurityException,
			RemoteException;

	/**
	 * Writes one InetInterface rather than whole InetSettings; this interface has no
	 * getInetInterface.
	 */
	public void setInetInterface(String securityKey, InetInterface cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public InternalDialPlan getInternalDialPlan(String securityKey) throws
			SecurityException, RemoteException;

	public void setInternalDialPlan(String securityKey, InternalDialPlan cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public ISDNProviderSettings getISDNProviderSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setISDNProviderSettings(String securityKey, ISDNProviderSettings cfg)
			throws InvalidSettingsException, SecurityException, RemoteException;

	public LicenseSettings getLicenseSettings(String securityKey) throws
			SecurityException, RemoteException;

	/**
	 * Read-only: no setter exists for the hardware key, while license settings have a get and set
	 * pair.
	 */
	public String getLicenseHardwareKey(String securityKey) throws SecurityException,
			RemoteException;

	public void setLicenseSettings(String securityKey, LicenseSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public ManualArchiveSettings getManualArchiveSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setManualArchiveSettings(String securityKey, ManualArchiveSettings cfg)
			throws InvalidSettingsException, SecurityException, RemoteException;

	public RecentCallsSettings getRecentCallsSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setRecentCallsSettings(String securityKey, RecentCallsSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public RemoteManagerSettings getRemoteManagerSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setRemoteManagerSettings(String securityKey, RemoteManagerSettings cfg)
			throws InvalidSettingsException, SecurityException, RemoteException;

	public SearchArchiveSettings getSearchArchiveSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setSearchArchiveSettings(String securityKey, SearchArchiveSettings cfg)
			throws InvalidSettingsException, SecurityException, RemoteException;

	public SessionSettings getSessionSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setSessionSettings(String securityKey, SessionSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public SignallingIDMap getSignallingIDMap(String securityKey) throws
			SecurityException, RemoteException;

	public void setSignallingIDMap(String securityKey, SignallingIDMap cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public SMDRCollectorSettings getSMDRCollectorSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setSMDRCollectorSettings(String securityKey, SMDRCollectorSettings cfg)
			throws InvalidSettingsException, SecurityException, RemoteException;

	public SnifferProviderSettings getSnifferProviderSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setSnifferProviderSettings(String securityKey, SnifferProviderSettings
			cfg) throws InvalidSettingsException, SecurityException, RemoteException;

	public SNMPSettings getSNMPSettings(String securityKey) throws SecurityException,
			RemoteException;

	public void setSNMPSettings(String securityKey, SNMPSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	public TimeDateSettings getTimeDateSettings(String securityKey) throws
			SecurityException, RemoteException;

	public void setTimeDateSettings(String securityKey, TimeDateSettings cfg) throws
			InvalidSettingsException, SecurityException, RemoteException;

	/**
	 * Takes only the key and returns nothing, so no file name or file data travels through this
	 * call.
	 */
	public void zipSettings(String securityKey) throws SecurityException, RemoteException;

	/**
	 * Also takes no file argument, and unlike every setter above it declares no
	 * InvalidSettingsException.
	 */
	public void unzipAndLoadSettings(String securityKey) throws SecurityException,
			RemoteException;

	/**
	 * Takes only the key, like the two calls above it.
	 */
	public void removeTemporySettingsFile(String securityKey) throws SecurityException,
			RemoteException;
}
