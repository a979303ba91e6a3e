/*
 * Boots and runs the call recorder as one process-wide instance. The first getInstance call runs
 * the constructor, which opens the embedded settings database, starts the providers, the recorder
 * and its listeners, and then publishes ten RMI services through a registry on the configured
 * port. When the remote manager settings change, a settings listener calls bindRemoteObjects again
 * to tear down and recreate that registry and its services. A RUNNING marker file in the temp path
 * is created at startup and deleted by shutdown, so finding it at the next start marks an unclean
 * exit. shutdown stops the subsystems, writes a RESTART, POWERDOWN or SHUTDOWN marker and exits
 * the JVM, while main drives the instance through a command line.
 */
package com.talnetix.app;

import com.talnetix.app.common.property.LanguageBundle;
import com.talnetix.app.remote.TRAgentServiceImpl;
import com.talnetix.app.remote.TRArchiveServiceImpl;
import com.talnetix.app.remote.TRConfigurationServiceImpl;
import com.talnetix.app.remote.TRDatabaseServiceImpl;
import com.talnetix.app.remote.TRManualCallControlServiceImpl;
import com.talnetix.app.remote.TRMonitorServiceImpl;
import com.talnetix.app.remote.TROperatorServiceImpl;
import com.talnetix.app.remote.TRPlayServiceImpl;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSmdrServiceImpl;
import com.talnetix.app.remote.TRSystemServiceImpl;
import com.talnetix.app.services.NetworkService;
import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.pmodel.DBRebuilder;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.dom.archiver.AutoArchiver;
import com.talnetix.dom.cti.CDRManager;
import com.talnetix.dom.housekeeper.HouseKeeper;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.oam.ExtensionEventNotifier;
import com.talnetix.dom.oam.NotificationUtility;
import com.talnetix.dom.oam.OAMProviderException;
import com.talnetix.dom.oam.OAMProviderManager;
import com.talnetix.dom.player.PlaybackClientManager;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.recorderSI.RecorderSocketAdapter;
import com.talnetix.dom.recorderSI.RecorderSocketInterface;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.dom.transcoder.SpeexTranscoder;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.timer.SafeTimerMgr;
import com.talnetix.tech.util.CmdLine;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.RMISecurityManager;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.Security;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class RecorderApp
{
	private class SettingsObserver extends SettingsAdaptor
	{

		/**
		 * When the remote manager settings change, the socket interface moves to the new port
		 * first, and then the registry and all RMI services are recreated with initialBind false.
		 * Any failure is only logged, so the application keeps running, possibly with no remote
		 * services bound.
		 */
		@Override
		public void remoteManagerSettingsChanged()
		{
			RecorderSocketInterface.getInstance().changePort();
			try
			{
				bindRemoteObjects(false);
			}
			catch (Exception e)
			{
				logger.error("Can not rebind remote services: " + e);
			}
		}
	}

	private static Logger logger = Logger.getLogger("com.talnetix.app");
	/**
	 * Names of marker files created in the temp path through FileMgr; RUNNING tracks a live
	 * process, and the other four are only written by this class.
	 */
	private static final String RUNNING = "RUNNING";
	private static final String UPGRADE = "UPGRADE";
	private static final String RESTART = "RESTART";
	private static final String POWERDOWN = "POWERDOWN";
	private static final String SHUTDOWN = "SHUTDOWN";

	/**
	 * Set once by getInstance; creating it runs the whole startup sequence in the constructor.
	 */
	private static RecorderApp sInstance = null;
	/**
	 * True when the RUNNING marker already existed at startup, meaning the previous run never
	 * reached shutdown, which deletes it.
	 */
	private boolean dirtyShutdown;

	/**
	 * Registry created by bindRemoteObjects, kept so that a rebind can unexport it and free the
	 * port before a new registry is created.
	 */
	private Registry registry;

	// RMI remote services
	private TRSystemServiceImpl trSystemService;
	private TROperatorServiceImpl trOperatorService;
	private TRManualCallControlServiceImpl trManualCallControlService;
	private TRMonitorServiceImpl trMonitorService;
	private TRPlayServiceImpl trPlayService;
	private TRArchiveServiceImpl trArchiveService;
	private TRDatabaseServiceImpl trDatabaseService;
	private TRConfigurationServiceImpl trConfigurationService;
	private TRAgentServiceImpl trAgentService;
	private TRSmdrServiceImpl trSmdrService;

	private SettingsObserver settingsObserver;

	/**
	 * Lazily creates the single instance under the class lock, so concurrent first callers cannot
	 * run the startup sequence twice.
	 */
	public static synchronized RecorderApp getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new RecorderApp();
		}
		return sInstance;
	}

	/**
	 * Each step is a singleton getInstance call, so the order of this constructor fixes the
	 * creation order of the subsystems, with the embedded database first because later steps read
	 * their settings from it. OAM, telephony and bind failures are logged and startup continues
	 * past them.
	 */
	private RecorderApp()
	{
		logger.info("Recorder Application starting ...");
		logger.info("Startup at " + DateFormat.getDateTimeInstance().format(new Date()));

		// create the security manager
		System.setSecurityManager(new RMISecurityManager());
		// A TTL of zero stops the JVM caching successful DNS lookups, so the host name lookup in
		// bindRemoteObjects sees the current DNS entry on each rebind.
		Security.setProperty("networkaddress.cache.ttl", "0");

		// initialise and setup the database
		EmbeddedDB.getInstance();
		HouseKeeper.getInstance();

		// register OAM providers
		OAMProviderManager.getInstance();
		try
		{
			OAMProviderManager.getInstance().initialiseProviders();
		}
		catch (OAMProviderException e)
		{
			logger.error("Exception during startup ", e);
		}

		ExtensionEventNotifier.getInstance();
		NotificationUtility.broadcast(NotificationUtility.STARTUP);

		// check if NTP servers have been set and start the NTP service
		TimeDateSettings tds = EmbeddedDB.getInstance().getTimeDateSettings();
		// Only non-empty server addresses go into the list; if NTP is enabled but both addresses
		// are empty, ntpd is not started at all. For example, a blank first server and a set
		// second server give a one-entry list.
		if (tds.isUseNTP())
		{
			List ntpServers = new LinkedList();
			if (!tds.getNtpServerAddress().equalsIgnoreCase(""))
			{
				ntpServers.add(new String(tds.getNtpServerAddress()));
			}
			if (!tds.getNtpServer2Address().equalsIgnoreCase(""))
			{
				ntpServers.add(new String(tds.getNtpServer2Address()));
			}
			if (!ntpServers.isEmpty())
			{
				try
				{
					SystemInfo.getInstance().setNtpServers(ntpServers);
					SystemInfo.getInstance().initdService("ntpd", "start");
				}
				catch (SettingsUpdateException e)
				{
					logger.error("Failed to start the NTP service - ", e);
				}
			}
		}

		// register telephony providers
		TelephonyProviderManager.getInstance();

		try
		{
			TelephonyProviderManager.getInstance().initialiseProviders();
		}
		catch (TelephonyProviderException e)
		{
			logger.error("Exception during startup ", e);
		}

		// create recorder objects
		Recorder.getInstance();
		// Recorder events go to the socket adapter and the extension notifier; the CDR cache is
		// added as a third listener further down, once CDRManager exists.
		Recorder.getInstance().addListener(new RecorderSocketAdapter());
		Recorder.getInstance().addListener(ExtensionEventNotifier.getInstance());

		MonitorClientManager.getInstance();
		PlaybackClientManager.getInstance();
		AutoArchiver.getInstance();
		HouseKeeper.getInstance().initialise();

		// populate the parser names if none are configured
		SMDRCollectorSettings cdrSettings = EmbeddedDB.getInstance().getCDRSettings();
		// Only an empty parser list is filled, from the parser directories on disk, and the result
		// is saved back, so later starts find it non-empty and leave it alone.
		if (cdrSettings.getParserNames().length == 0)
		{
			String[] availableParsers = getCDRParserNames();
			cdrSettings.setParserNames(availableParsers);
			EmbeddedDB.getInstance().setCDRSettings(cdrSettings);
		}
		// initialise CDR
		CDRManager.getInstance();
		Recorder.getInstance().addListener(CDRManager.getInstance().getCache());

		// initialise the transcoder unless compression is disabled
		SpeexTranscoder.getInstance();
		GeneralSettings generalSetting = EmbeddedDB.getInstance().getGeneralSettings();
		// The transcoder singleton is always created, and shutdown calls its shutdown either way,
		// but it is initialised only when compression is enabled.
		if (!generalSetting.isDisableCompression())
		{
			SpeexTranscoder.getInstance().initialise();
		}

		// bind remote objects
		try
		{
			// Passing true skips the unexport step, since no registry or services exist yet.
			bindRemoteObjects(true);
		}
		catch (Exception e)
		{
			logger.error("Exception during startup: ", e);
		}

		RecorderSocketInterface.getInstance();

		// Registered after the initial bind, so only later changes to the remote manager settings
		// trigger a rebind.
		settingsObserver = new SettingsObserver();
		EmbeddedDB.getInstance().addListener(settingsObserver);

		// When the marker already exists it is not recreated, so after a crash it stays in place
		// until a clean shutdown removes it.
		dirtyShutdown = FileMgr.fileExists(FileMgr.getFullTempPath(RUNNING));
		if (!dirtyShutdown)
		{
			try
			{
				FileMgr.createFile(FileMgr.getFullTempPath(RUNNING));
			}
			catch (IOException e)
			{
				logger.error("Cannot write file" + FileMgr.getFullTempPath(RUNNING), e);
			}
		}
		logger.info("Recorder Application is ready.");
	}

	public boolean isDirtyShutdown()
	{
		return dirtyShutdown;
	}

	/**
	 * Pairs with timeChangeCompleted: timers are suspended first, then the recorder and the
	 * telephony providers are told that a change is coming.
	 */
	public void timeAboutToChange()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Preparing for a change in the system time.");
		}
		SafeTimerMgr.getInstance().timeAboutToChange();
		Recorder.getInstance().timeAboutToChange();
		TelephonyProviderManager.getInstance().timeAboutToChange();
	}

	/**
	 * Refreshes the language bundle's date format, then resumes the timers, the recorder and the
	 * telephony providers in the same order that timeAboutToChange suspended them.
	 */
	public void timeChangeCompleted()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Restoring normal operation after system time change.");
		}
		LanguageBundle.getInstance().updateDateFormat();
		SafeTimerMgr.getInstance().timeFinishedChanging();
		Recorder.getInstance().timeChanged();
		TelephonyProviderManager.getInstance().timeChanged();
	}

	/**
	 * Only creates the UPGRADE marker in the temp path; a failure to write it is logged and the
	 * call returns normally.
	 */
	public void triggerUpgrade()
	{
		try
		{
			FileMgr.createFile(FileMgr.getFullTempPath(UPGRADE));
		}
		catch (IOException e)
		{
			logger.error("Cannot write file" + FileMgr.makeFullPath(UPGRADE), e);
		}
	}

	/**
	 * Broadcasts the shutdown, stops NTP when it is in use, stops the providers, recorder and
	 * background managers, and closes the databases. It then removes the RUNNING marker, writes
	 * one mode marker and terminates the JVM, so it never returns to its caller.
	 */
	public void shutdown(boolean restart)
	{
		logger.info("Recorder Application shutting down ...");
		NotificationUtility.broadcast(NotificationUtility.SHUTDOWN);

		// Read here, before DBManager.closeAllDB further down, because the choice of marker at the
		// end depends on it.
		int modelType = EmbeddedDB.getInstance().getGeneralSettings().getModelType();

		// stop the NTP service
		TimeDateSettings tds = EmbeddedDB.getInstance().getTimeDateSettings();
		if (tds.isUseNTP())
		{
			try
			{
				SystemInfo.getInstance().initdService("ntpd", "stop");
			}
			catch (SettingsUpdateException e)
			{
				logger.error("Failed to stop the NTP service - ", e);
			}
		}
		TelephonyProviderManager.getInstance().shutdownProviders();
		RecorderStartMgr.getInstance().stopRecorder();
		RecorderStartMgr.getInstance().shutdown();
		AutoArchiver.getInstance().shutdown();
		HouseKeeper.getInstance().shutdown();
		SpeexTranscoder.getInstance().shutdown();
		PlaybackClientManager.getInstance().shutdown();
		DBManager.closeAllDB();
		ExtensionEventNotifier.getInstance().shutdown();
		OAMProviderManager.getInstance().shutdownProviders();
		// Deleted only after the subsystems and databases are shut down, so an exit during any of
		// the steps above still counts as dirty at the next start.
		FileMgr.deleteFile(FileMgr.getFullTempPath(RUNNING));

		// create a special file to indicate if the server is
		// going to do a reboot or a full shutdown
		try
		{
			// restart takes precedence over the model type; otherwise model types 0 and 1 get
			// POWERDOWN and any other, such as 2, gets SHUTDOWN.
			if (restart)
			{
				FileMgr.createFile(FileMgr.getFullTempPath(RESTART));
			}
			else
			{
				switch (modelType)
				{
					case 0:
					case 1:
						FileMgr.createFile(FileMgr.getFullTempPath(POWERDOWN));
						break;
					default:
						FileMgr.createFile(FileMgr.getFullTempPath(SHUTDOWN));
				}
			}
		}
		catch (java.io.IOException e)
		{
			logger.error("Cannot create shutdown/restart file", e);
		}

		logger.info("Recorder Application completed.");
		// Exits with status 0 even when the marker file could not be written.
		System.exit(0);
	}

	public static void main(String[] args)
	{
		// started on its own, with no touch screen, the recorder is the server version
		RecorderStatusMgr.setServerVersion(true);
		// getInstance runs the whole startup sequence before the command line takes over.
		RecorderApp.getInstance().startCommandLine();
	}

	/**
	 * Hands this instance to a new CmdLine; an IOException from its construction is only printed
	 * to the error stream.
	 */
	public void startCommandLine()
	{
		try
		{
			new CmdLine(this);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns without doing anything while a rebuild, transcoding or archiving is in progress.
	 * Otherwise the recorder is stopped for the rebuild and restarted afterwards, and any
	 * Throwable from the rebuild is caught, so a failed rebuild still refreshes the call count,
	 * clears the flag and restarts recording.
	 */
	public void rebuildMainDatabase()
	{
		if (RecorderStatusMgr.isDatabaseRebuilding() || RecorderStatusMgr.isTranscoding()
				|| RecorderStatusMgr.isArchiving())
			return;

		RecorderStatusMgr.setDatabaseRebuilding(true);
		RecorderStartMgr.getInstance().stopRecorder();

		try
		{
			DBRebuilder.getInstance().rebuild();
		}
		catch (Throwable t)
		{
			logger.error("Unexpected", t);
		}
		RecorderStatusMgr.refreshNumberOfCalls();
		RecorderStatusMgr.setDatabaseRebuilding(false);
		RecorderStartMgr.getInstance().startRecorder();
	}

	public void stopMonitor(int channel)
	{
		MonitorClientManager.getInstance().stopLocalMonitoring();
	}

	public void startCall(int channel)
	{
	}

	public void endCall(int channel)
	{
	}

	// ===[ PRIVATE METHODS ]===================================================

	private void bindRemoteObjects(boolean initialBind) throws Exception
	{
		// Works in stages. It picks the address to bind on and sets it as the RMI hostname; on a
		// rebind it unexports the old registry and services; it then creates a new registry on the
		// port base and builds and binds all ten services. If a host name is configured, a second
		// set is built and bound under that name. It returns early without an exception when the
		// registry cannot be created or when the host name does not resolve or resolves to a
		// non-local address.
		if (initialBind)
		{
			logger.debug("Binding remote objects for the first time ...");
		}
		else
		{
			logger.debug("Re-binding remote objects ...");
		}

		// read the remote manager settings from the database
		RemoteManagerSettings rmSettings = EmbeddedDB.getInstance().getRemoteManagerSettings();
		// On every bind, the lo:1 device is brought up when dial-up access is enabled and shut
		// down otherwise.
		if (rmSettings.isDialupEnabled())
		{
			SystemInfo.getInstance().activateNetworkDevice("lo:1");
		}
		else
		{
			SystemInfo.getInstance().shutdownNetworkDevice("lo:1");
		}

		List inetList = NetworkService.getInstance().getInetInterfaces();
		InetInterface inet;

		// myIpMatch ends true only if some interface's address equals the configured address
		// exactly as a string; interfaces with no address leave it false, and the loop stops at
		// the first match.
		boolean myIpMatch = false;
		for (int idx = 0; idx < inetList.size(); idx++)
		{
			inet = (InetInterface) inetList.get(idx);
			if (inet.getIpAddress() != null)
			{
				myIpMatch = (inet.getIpAddress().compareTo(rmSettings.getIpAddress()) == 0);
			}
			if (myIpMatch)
			{
				break;
			}
		}
		// Falls back to the address of an interface whose name starts with eth0. If several such
		// interfaces have an address, the last one wins; if none has one, the configured address
		// is kept and binding goes ahead on it.
		if (!myIpMatch)
		{
			logger.error("Cannot bind RMI services to " + rmSettings.getIpAddress() + ". "
					+ rmSettings.getIpAddress() + " is not one of my IP addresses.");
			for (int idx = 0; idx < inetList.size(); idx++)
			{
				inet = (InetInterface) inetList.get(idx);
				if (inet.getName().startsWith("eth0"))
				{
					if (inet.getIpAddress() != null)
					{
						rmSettings.setIpAddress(inet.getIpAddress());
						logger.warn("Binding to IP of " + inet.getName() + " instead: "
								+ inet.getIpAddress());
					}
				}
			}
		}

		Properties sysProperties = System.getProperties();
		// Set before any service is constructed below, so the stubs they export carry this
		// address.
		sysProperties.setProperty("java.rmi.server.hostname", rmSettings.getIpAddress());

		// On a rebind the old registry must be unexported before a new one is created on the same
		// port, otherwise createRegistry fails because the port is still held. The old services go
		// too, or each rebind leaves another set exported.
		if (!initialBind)
		{
			try
			{
				UnicastRemoteObject.unexportObject(registry, true);
			}
			catch (NoSuchObjectException e1)
			{
				logger.warn("Cannot un-bind RMI Registry!");
			}
			// Null entries are skipped, which covers services that were never created because an
			// earlier createRegistry failed.
			UnicastRemoteObject[] services = { trSystemService, trOperatorService,
					trManualCallControlService, trMonitorService, trPlayService, trArchiveService,
					trDatabaseService, trConfigurationService, trAgentService, trSmdrService };
			for (int idx = 0; idx < services.length; idx++)
			{
				try
				{
					if (services[idx] != null)
						UnicastRemoteObject.unexportObject(services[idx], true);
				}
				catch (NoSuchObjectException e1)
				{
					logger.warn("Cannot un-export " + services[idx]);
				}
			}
		}

		try
		{
			// The registry runs inside this JVM on the port base, and the same port is passed to
			// each service constructor below.
			registry = LocateRegistry.createRegistry(rmSettings.getPortBase());
			logger.info("Created RMI registry on " + rmSettings.getPortBase());
		}
		catch (Exception e)
		{
			logger.error("Failed to created RMI registry on " + rmSettings.getPortBase());
			e.printStackTrace();
			// Returns normally, so callers do not see the failure; the service fields keep their
			// previous, now unexported, objects, or stay null on the first bind.
			return;
		}
		// Each service is a new object, so clients holding stubs to the unexported ones must look
		// the service up again.
		trSystemService = new TRSystemServiceImpl(rmSettings.getPortBase());
		trOperatorService = new TROperatorServiceImpl(rmSettings.getPortBase());
		trManualCallControlService = new TRManualCallControlServiceImpl(
				rmSettings.getPortBase());
		trMonitorService = new TRMonitorServiceImpl(rmSettings.getPortBase());
		trPlayService = new TRPlayServiceImpl(rmSettings.getPortBase());
		trArchiveService = new TRArchiveServiceImpl(rmSettings.getPortBase());
		trDatabaseService = new TRDatabaseServiceImpl(rmSettings.getPortBase());
		trConfigurationService = new TRConfigurationServiceImpl(rmSettings.getPortBase());
		trAgentService = new TRAgentServiceImpl(rmSettings.getPortBase());
		trSmdrService = new TRSmdrServiceImpl(rmSettings.getPortBase());
		String serviceUrl = TRRemoteUtility.getSystemServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		// Naming.rebind replaces any existing binding under the URL, where bind would fail on a
		// name already in use.
		Naming.rebind(serviceUrl, trSystemService);

		serviceUrl = TRRemoteUtility.getOperatorServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trOperatorService);

		serviceUrl = TRRemoteUtility.getManualCallControlServiceUrl(
				rmSettings.getIpAddress(), rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trManualCallControlService);

		serviceUrl = TRRemoteUtility.getMonitorServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trMonitorService);

		serviceUrl = TRRemoteUtility.getPlayServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trPlayService);

		serviceUrl = TRRemoteUtility.getArchiveServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trArchiveService);

		serviceUrl = TRRemoteUtility.getDatabaseServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trDatabaseService);

		serviceUrl = TRRemoteUtility.getConfigurationServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trConfigurationService);

		serviceUrl = TRRemoteUtility.getAgentServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trAgentService);

		serviceUrl = TRRemoteUtility.getSmdrServiceUrl(rmSettings.getIpAddress(),
				rmSettings.getPortBase());
		logger.info("Binding: " + serviceUrl);
		Naming.rebind(serviceUrl, trSmdrService);

		// A non-empty host name adds a second binding of every service under that name, in the
		// same registry, after the address bindings above.
		if (rmSettings.getHostName() != null && "".compareTo(rmSettings.getHostName()) != 0)
		{
			String ipAddress = null;
			try
			{
				// Because the constructor set the DNS cache TTL to zero, this lookup is not
				// answered from an earlier cached result.
				ipAddress = InetAddress.getByName(rmSettings.getHostName()).getHostAddress();
			}
			catch (UnknownHostException e)
			{
				logger.error("Cannot bind RMI services to " + rmSettings.getHostName()
						+ ".  No DNS entry.");
				return;
			}
			logger.info("IP address lookup gives: " + rmSettings.getHostName() + "->"
					+ ipAddress);

			// Uses the same exact string match as for the configured address, now against the
			// resolved address; a name that resolves to another machine stops here, leaving only
			// the address bindings in place.
			myIpMatch = false;
			for (int idx = 0; idx < inetList.size(); idx++)
			{
				inet = (InetInterface) inetList.get(idx);
				if (inet.getIpAddress() != null)
				{
					myIpMatch = (inet.getIpAddress().compareTo(ipAddress) == 0);
				}
				if (myIpMatch)
				{
					break;
				}
			}

			if (!myIpMatch)
			{
				logger.error("Cannot bind RMI services to " + rmSettings.getHostName()
						+ ". " + ipAddress + " is not one of my IP addresses.");
				return;
			}

			// The hostname property switches to the name, so the new set of services constructed
			// next exports stubs that name the host rather than the address.
			sysProperties.setProperty("java.rmi.server.hostname", rmSettings.getHostName());
			trSystemService = new TRSystemServiceImpl(rmSettings.getPortBase());
			trOperatorService = new TROperatorServiceImpl(rmSettings.getPortBase());
			trManualCallControlService = new TRManualCallControlServiceImpl(
					rmSettings.getPortBase());
			trMonitorService = new TRMonitorServiceImpl(rmSettings.getPortBase());
			trPlayService = new TRPlayServiceImpl(rmSettings.getPortBase());
			trArchiveService = new TRArchiveServiceImpl(rmSettings.getPortBase());
			trDatabaseService = new TRDatabaseServiceImpl(rmSettings.getPortBase());
			trConfigurationService = new TRConfigurationServiceImpl(
					rmSettings.getPortBase());
			trAgentService = new TRAgentServiceImpl(rmSettings.getPortBase());
			trSmdrService = new TRSmdrServiceImpl(rmSettings.getPortBase());
			serviceUrl = TRRemoteUtility.getSystemServiceUrl(rmSettings.getHostName(),
					rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trSystemService);

			serviceUrl = TRRemoteUtility.getOperatorServiceUrl(rmSettings.getHostName(),
					rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trOperatorService);

			serviceUrl = TRRemoteUtility.getManualCallControlServiceUrl(
					rmSettings.getHostName(), rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trManualCallControlService);

			serviceUrl = TRRemoteUtility.getMonitorServiceUrl(rmSettings.getHostName(),
					rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trMonitorService);

			serviceUrl = TRRemoteUtility
					.getPlayServiceUrl(rmSettings.getHostName(), rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trPlayService);

			serviceUrl = TRRemoteUtility.getArchiveServiceUrl(rmSettings.getHostName(),
					rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trArchiveService);

			serviceUrl = TRRemoteUtility.getDatabaseServiceUrl(rmSettings.getHostName(),
					rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trDatabaseService);

			serviceUrl = TRRemoteUtility.getConfigurationServiceUrl(
					rmSettings.getHostName(), rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trConfigurationService);

			serviceUrl = TRRemoteUtility.getAgentServiceUrl(rmSettings.getHostName(),
					rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trAgentService);

			serviceUrl = TRRemoteUtility
					.getSmdrServiceUrl(rmSettings.getHostName(), rmSettings.getPortBase());
			logger.info("Binding: " + serviceUrl);
			Naming.rebind(serviceUrl, trSmdrService);
		}
	}

	/**
	 * Collects parser names from two directories under the temp path: the entries of parsers
	 * except org, which holds the javaparsers tree listed next, followed by the entries of
	 * parsers/org/jsmdr/javaparsers. For example, parsers holding A, B and org, with javaparsers
	 * holding C, gives A, B, C. A directory that is missing or unreadable lists as null and adds
	 * nothing, so with both missing the result is an empty array.
	 */
	private String[] getCDRParserNames()
	{
		// list the parser directories
		final String PARSER_DIR = "parsers";
		final String PARSER_EXT_DIR = "parsers/org/jsmdr/javaparsers";
		String parserDirStr = FileMgr.getFullTempPath(PARSER_DIR);
		File parsersDir = new File(parserDirStr);
		String[] parserFiles = parsersDir.list();

		String parserExtDirStr = FileMgr.getFullTempPath(PARSER_EXT_DIR);
		File parsersExtDir = new File(parserExtDirStr);
		String[] parserExtFiles = parsersExtDir.list();

		ArrayList names = new ArrayList();
		if (parserFiles != null)
		{
			for (int i = 0; i < parserFiles.length; i++)
			{
				if (!parserFiles[i].equals("org"))
				{
					names.add(parserFiles[i]);
				}
			}
		}
		if (parserExtFiles != null)
		{
			for (int i = 0; i < parserExtFiles.length; i++)
			{
				names.add(parserExtFiles[i]);
			}
		}
		String[] parsers = new String[names.size()];
		for (int i = 0; i < names.size(); i++)
		{
			parsers[i] = (String) names.get(i);
		}

		return parsers;
	}

}
