/*
 * Holds one in-memory copy of each user-editable settings object for the process and keeps each in
 * step with its record in the inherited settings store. A single instance is built when the class
 * loads, and its constructor reads every record through loadSettings. It substitutes a freshly
 * constructed default for any record that reads as null or fails to read. Callers read the live
 * objects through getters and replace them through setters; each setter stores the new object,
 * writes it back under the key loadAllSettings reads, and tells every registered SettingsListener
 * which kind of settings changed. Channel configuration is the one type split across several
 * records, with analog channels converted to and from a separate persistable form.
 */
package com.talnetix.base.settings.db;

import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.AnalogPersistSettings;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ISDNProviderSettings;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Embedded settings store. The field variables are settings objects which can be
 * changed by the user and are persisted through the SettingsDB.
 */
public class EmbeddedDB extends SettingsDB {
    
    /**
     * Change codes passed to notifyListeners, which maps each code to one SettingsListener
     * callback. The values must stay distinct, because duplicate case labels in that switch would
     * not compile, so 44 and 55 are kept apart from 4 and 5.
     */
    private static final int ST_MANUAL_ARCHIVE_SETTINGS = 1;
    private static final int ST_AUTO_ARCHIVE_SETTINGS = 2;
    private static final int ST_GENERAL_SETTINGS = 3;
    private static final int ST_LINE_CONFIGURATION = 4;
    
    private static final int ST_CHANNEL_CONFIGURATION = 44;
    
    private static final int ST_NETWORK_SETTINGS = 5;
    private static final int ST_REMOTE_MANAGER_SETTINGS = 55;
    private static final int ST_TIME_DATE_SETTINGS = 6;
    private static final int ST_ROD_CONFIGURATION = 7;
    private static final int ST_AGENT_CONFIGURATION = 8;
    private static final int ST_LICENSE_SETTINGS = 9;
    private static final int ST_SNIFFER_PROVIDER_SETTINGS = 10;
    private static final int ST_ISDN_PROVIDER_SETTINGS = 11;
    private static final int ST_SIGNALLING_ID_MAP = 12;
    private static final int ST_INTERNAL_DIAL_PLAN = 13;
    private static final int ST_INET_SETTINGS = 14;
    private static final int ST_EXTENSION_CONFIGURATION = 15;
    private static final int ST_CDR_SETTINGS = 16;
    private static final int ST_SEARCH_ARCHIVE_SETTINGS = 17;
    private static final int ST_SNMP_SETTINGS = 18;
    private static final int ST_SESSION_SETTINGS = 19;
    /**
     * Adding a settings type takes a new code here, a case in notifyListeners, a field, a load
     * block in loadAllSettings, a getter, and a setter that writes under the same key the load
     * block reads.
     */
    private static final int ST_RECENT_CALLS_SETTINGS = 20;
    
    /**
     * The logger category is the settings package name, not this class name. This declaration must
     * stay above sInstance: static fields initialise in textual order, and the constructor logs
     * during loadAllSettings, so moving sInstance above this line would leave logger null when the
     * constructor runs.
     */
    private static Logger logger = Logger.getLogger("com.talnetix.base.settings");
    
    /**
     * Live settings objects, one per stored record. Once loadAllSettings completes, each holds a
     * non-null object, because every null or IOException-failed load is replaced by a default; a
     * setter called with null would still store null here.
     */
    private GeneralSettings generalSettings;
    private ChannelConfiguration channelConfiguration;
    private RemoteManagerSettings remoteManagerSettings;
    private TimeDateSettings timeDateSettings;
    private ManualArchiveSettings manualArchiveSettings;
    private AutoArchiveSettings autoArchiveSettings;
    private SearchArchiveSettings searchArchiveSettings;
    private AgentConfiguration agentConfiguration;
    private LicenseSettings licenseSettings;
    private SnifferProviderSettings snifferProviderSettings;
    private ISDNProviderSettings isdnProviderSettings;
    private SignallingIDMap signallingIDMap;
    private InternalDialPlan internalDialPlan;
    private ExtensionConfiguration extensionConfiguration;
    private SMDRCollectorSettings cdrSettings;
    private SNMPSettings snmpSettings;
    private SessionSettings sessionSettings;
    private RecentCallsSettings recentCallsSettings;
    
    /**
     * Registered listeners, kept free of duplicates by addListener so that each gets one callback
     * per change; notifyListeners iterates over a copy of this list rather than the list itself.
     */
    private Vector listeners = new Vector();
    
    /**
     * Created eagerly during class initialisation, so the first use of EmbeddedDB triggers a read
     * of every settings record before getInstance can return.
     */
    private static EmbeddedDB sInstance = new EmbeddedDB();
    
    /**
     * Returns the instance built at class load; nothing reassigns it, so every caller shares the
     * same settings objects and the same listener list.
     */
    public static synchronized EmbeddedDB getInstance() {
        return sInstance;
    }
    
    /**
     * A listener already present, as judged by equals, is ignored, so registering it twice still
     * gives a single callback per change.
     */
    public void addListener(SettingsListener aListener) {
        if (!listeners.contains(aListener))
            listeners.add(aListener);
    }
    /**
     * Removing a listener that is not registered does nothing. Removing one during a notification
     * does not cancel its callback in the current round, because notifyListeners works from a
     * snapshot taken before the loop.
     */
    public void removeListener(SettingsListener aListener) {
        if (listeners.contains(aListener))
            listeners.remove(aListener);
    }
    
    /**
     * Reads each settings record from the store and replaces the fields with the results. Each
     * record is loaded in its own try block, so one failure resets only that record to its
     * defaults. A null result is logged as an error and an IOException at debug level; in both
     * cases a new default object is used. Any other exception from loadSettings or from a cast
     * escapes the method, except in the channel block, which catches Exception.
     */
    public void  loadAllSettings() {
        try {
            // The key string must equal the one passed to writeSettings in setGeneralSettings; if
            // the two differ, saved values are never read back and defaults load on every start.
            generalSettings = (GeneralSettings)loadSettings("GeneralSettings", GeneralSettings.class);
            if (generalSettings == null) {
                generalSettings = new GeneralSettings();
                logger.error("Bad settings file!? Using default GeneralSettings...\n"+generalSettings);
            } else {
                logger.debug("Loaded GeneralSettings...\n"+generalSettings);
            }
        } catch (IOException e) {
            // The default is only held in memory and is not written back here, so the store keeps
            // its previous state until a setter persists a value.
            generalSettings = new GeneralSettings();
            logger.debug(e.toString() + ": Using default GeneralSettings...\n"+generalSettings);
        }
        
        try {
            // Stored under the key CDRSettings although the type is SMDRCollectorSettings;
            // setCDRSettings writes the same key, and the two must be changed together.
            cdrSettings = (SMDRCollectorSettings) loadSettings("CDRSettings", SMDRCollectorSettings.class);
            if (cdrSettings == null) {
                cdrSettings = new SMDRCollectorSettings();
                logger.error("Bad settings file!? Using default SMDRCollectorSettings...\n"+cdrSettings);
            } else {
                logger.debug("Loaded SMDRCollectorSettings...\n"+cdrSettings);
            }
        } catch (IOException e) {
            cdrSettings = new SMDRCollectorSettings();
            logger.debug(e.toString() + ": Using default CDRSettings...\n"+cdrSettings);
        }
        
        try {
            remoteManagerSettings = (RemoteManagerSettings) loadSettings("RemoteManagerSettings", RemoteManagerSettings.class);
            if (remoteManagerSettings == null) {
                remoteManagerSettings = new RemoteManagerSettings();
                logger.error("Bad settings file!? Using default RemoteManagerSettings...\n"+remoteManagerSettings);
            } else {
                logger.debug("Loaded RemoteManagerSettings...\n"+remoteManagerSettings);
            }
        } catch (IOException e) {
            remoteManagerSettings = new RemoteManagerSettings();
            logger.debug(e.toString() + ": Using default RemoteManagerSettings...\n"+remoteManagerSettings);
        }

        
        // Channel configuration is assembled from three separate records: analog, ISDN and VOIP.
        // A missing or corrupt record (including one decoded as null) discards all three and
        // leaves a default ChannelConfiguration. For example, a missing VOIP record also drops
        // analog and ISDN values that were read successfully.
        try {
            // The field is filled directly as records are read. If any later step throws, the
            // catch replaces the field with a fresh object, so a half-filled configuration is not
            // kept.
            channelConfiguration = new ChannelConfiguration();
            // Analog channels are stored as an AnalogPersistSettings array and converted back one
            // by one with toAnalogSettings, which keeps the array order in the resulting list.
            AnalogPersistSettings[] pList = (AnalogPersistSettings[])loadSettings("AnalogChannelConfiguration", AnalogPersistSettings[].class);
            ArrayList analogList = new ArrayList();
            for(int i=0; i<pList.length; i++) {
                // A null element in the stored array throws NullPointerException at this call, and
                // through the catch below it resets the whole channel configuration.
                analogList.add(pList[i].toAnalogSettings());
            }
            channelConfiguration.setAnalogChannelSettings(analogList);
            // ISDN and VOIP lists are used exactly as read, with no element conversion, which
            // mirrors how setChannelConfiguration writes them.
            channelConfiguration.setIsdnChannelSettings((List)loadSettings("ISDNChannelConfiguration", List.class));
            channelConfiguration.setVoipChannelSettings((List)loadSettings("VOIPChannelConfiguration", List.class));
            logger.debug("Loaded ChannelConfiguration...\n"+channelConfiguration);
        } catch (Exception e) {
            channelConfiguration = new ChannelConfiguration();
            logger.debug(e.toString() + ": Using default ChannelConfiguration...\n"+channelConfiguration);
        }
        
        try {
            timeDateSettings = (TimeDateSettings)loadSettings("TimeDateSettings", TimeDateSettings.class);
            if (timeDateSettings == null) {
                timeDateSettings = new TimeDateSettings();
                logger.error("Bad settings file!? Using default TimeDateSettings...\n"+timeDateSettings);
            } else {
                logger.debug("Loaded TimeDateSettings...\n"+timeDateSettings);
            }
        } catch (IOException e) {
            timeDateSettings = new TimeDateSettings();
            logger.debug(e.toString() + ": Using default TimeDateSettings...\n"+timeDateSettings);
        }
        
        try {
            manualArchiveSettings = (ManualArchiveSettings)loadSettings("ManualArchiveSettings", ManualArchiveSettings.class);
            if (manualArchiveSettings == null) {
                manualArchiveSettings = new ManualArchiveSettings();
                logger.error("Bad settings file!? Using default ManualArchiveSettings...\n"+manualArchiveSettings);
            } else {
                logger.debug("Loaded ManualArchiveSettings...\n"+manualArchiveSettings);
            }
        } catch (IOException e) {
            manualArchiveSettings = new ManualArchiveSettings();
            logger.debug(e.toString() + ": Using default ManualArchiveSettings...\n"+manualArchiveSettings);
        }
        
        try {
            autoArchiveSettings = (AutoArchiveSettings)loadSettings("AutoArchiveSettings", AutoArchiveSettings.class);
            if (autoArchiveSettings == null) {
                autoArchiveSettings = new AutoArchiveSettings();
                logger.error("Bad settings file!? Using default AutoArchiveSettings...\n"+autoArchiveSettings);
            } else {
                logger.debug("Loaded AutoArchiveSettings...\n"+autoArchiveSettings);
            }
        } catch (IOException e) {
            autoArchiveSettings = new AutoArchiveSettings();
            logger.debug(e.toString() + ": Using default AutoArchiveSettings...\n"+autoArchiveSettings);
        }
        
        try {
            searchArchiveSettings = (SearchArchiveSettings)loadSettings("SearchArchiveSettings", SearchArchiveSettings.class);
            if (searchArchiveSettings == null) {
                searchArchiveSettings = new SearchArchiveSettings();
                logger.error("Bad settings file!? Using default SearchArchiveSettings...\n"+searchArchiveSettings);
            } else {
                logger.debug("Loaded SearchArchiveSettings...\n"+searchArchiveSettings);
            }
        } catch (IOException e) {
            searchArchiveSettings = new SearchArchiveSettings();
            logger.debug(e.toString() + ": Using default SearchArchiveSettings...\n"+searchArchiveSettings);
        }
        
        try {
            // The blocks run in this fixed order, but none reads a field that another block sets,
            // so reordering them changes only the order of the log lines.
            agentConfiguration = (AgentConfiguration)loadSettings("AgentConfiguration", AgentConfiguration.class);
            if (agentConfiguration == null) {
                agentConfiguration = new AgentConfiguration();
                logger.error("Bad settings file!? Using default AgentConfiguration...\n"+agentConfiguration);
            } else {
                logger.debug("Loaded AgentConfiguration...\n"+agentConfiguration);
            }
        } catch (IOException e) {
            agentConfiguration = new AgentConfiguration();
            logger.debug(e.toString() + ": Using default AgentConfiguration...\n"+agentConfiguration);
        }
        
        try {
            licenseSettings = (LicenseSettings)loadSettings("LicenseSettings", LicenseSettings.class);
            if (licenseSettings == null) {
                licenseSettings = new LicenseSettings();
                logger.error("Bad settings file!? Using default LicenseSettings...\n"+licenseSettings);
            } else {
                logger.debug("Loaded LicenseSettings...\n"+licenseSettings);
            }
        } catch (IOException e) {
            licenseSettings = new LicenseSettings();
            logger.debug(e.toString() + ": Using default LicenseSettings...\n"+licenseSettings);
        }
        
        try {
            snifferProviderSettings = (SnifferProviderSettings)loadSettings("SnifferProviderSettings", SnifferProviderSettings.class);
            if (snifferProviderSettings == null) {
                snifferProviderSettings = new SnifferProviderSettings();
                logger.error("Bad settings file!? Using default SnifferProviderSettings...\n"+snifferProviderSettings);
            } else {
                logger.debug("Loaded SnifferProviderSettings...\n"+snifferProviderSettings);
            }
        } catch (IOException e) {
            snifferProviderSettings = new SnifferProviderSettings();
            logger.debug(e.toString() + ": Using default SnifferProviderSettings...\n"+snifferProviderSettings);
        }
        
        try {
            isdnProviderSettings = (ISDNProviderSettings)loadSettings("ISDNProviderSettings", ISDNProviderSettings.class);
            if (isdnProviderSettings == null) {
                isdnProviderSettings = new ISDNProviderSettings();
                logger.error("Bad settings file!? Using default ISDNProviderSettings...\n"+isdnProviderSettings);
            } else {
                logger.debug("Loaded ISDNProviderSettings...\n"+isdnProviderSettings);
            }
        } catch (IOException e) {
            isdnProviderSettings = new ISDNProviderSettings();
            logger.debug(e.toString() + ": Using default ISDNProviderSettings...\n"+isdnProviderSettings);
        }
        
        try {
            signallingIDMap = (SignallingIDMap)loadSettings("SignallingIDMap", SignallingIDMap.class);
            if (signallingIDMap == null) {
                signallingIDMap = new SignallingIDMap();
                logger.error("Bad settings file!? Using default SignallingIDMap...\n"+signallingIDMap);
            } else {
                logger.debug("Loaded SignallingIDMap...\n"+signallingIDMap);
            }
        } catch (IOException e) {
            signallingIDMap = new SignallingIDMap();
            logger.debug(e.toString() + ": Using default SignallingIDMap...\n"+signallingIDMap);
        }
        
        try {
            internalDialPlan = (InternalDialPlan)loadSettings("InternalDialPlan", InternalDialPlan.class);
            if (internalDialPlan == null) {
                internalDialPlan = new InternalDialPlan();
                logger.error("Bad settings file!? Using default InternalDialPlan...\n"+internalDialPlan);
            } else {
                logger.debug("Loaded InternalDialPlan...\n"+internalDialPlan);
            }
        } catch (IOException e) {
            internalDialPlan = new InternalDialPlan();
            logger.debug(e.toString() + ": Using default InternalDialPlan...\n"+internalDialPlan);
        }
        
        try {
            extensionConfiguration = (ExtensionConfiguration)loadSettings("ExtensionConfiguration", ExtensionConfiguration.class);
            if (extensionConfiguration == null) {
                extensionConfiguration = new ExtensionConfiguration();
                logger.error("Bad settings file!? Using default ExtensionConfiguration...\n"+extensionConfiguration);
            } else {
                logger.debug("Loaded ExtensionConfiguration...\n"+extensionConfiguration);
            }
        } catch (IOException e) {
            extensionConfiguration = new ExtensionConfiguration();
            logger.debug(e.toString() + ": Using default ExtensionConfiguration...\n"+extensionConfiguration);
        }
        
        try {
            snmpSettings = (SNMPSettings)loadSettings("SNMPSettings", SNMPSettings.class);
            if (snmpSettings == null) {
                snmpSettings = new SNMPSettings();
                logger.error("Bad settings file!? Using default SNMPSettings...\n"+snmpSettings);
            } else {
                logger.debug("Loaded SNMPSettings...\n"+snmpSettings);
            }
        } catch (IOException e) {
            snmpSettings = new SNMPSettings();
            logger.debug(e.toString() + ": Using default SNMPSettings...\n"+snmpSettings);
        }
        
        try {
            sessionSettings = (SessionSettings) loadSettings("SessionSettings", SessionSettings.class);
            if (sessionSettings == null) {
                sessionSettings = new SessionSettings();
                logger.error("Bad settings file!? Using default SessionSettings...\n"+sessionSettings);
            } else {
                logger.debug("Loaded SessionSettings...\n"+sessionSettings);
            }
        } catch (IOException e) {
            sessionSettings = new SessionSettings();
            logger.debug(e.toString() + ": Using default SessionSettings...\n"+sessionSettings);
        }
        
        try {
            recentCallsSettings = (RecentCallsSettings) loadSettings("RecentCallsSettings", RecentCallsSettings.class);
            if (recentCallsSettings == null) {
                recentCallsSettings = new RecentCallsSettings();
                logger.error("Bad settings file!? Using default RecentCallsSettings...\n"+recentCallsSettings);
            } else {
                logger.debug("Loaded RecentCallsSettings...\n"+recentCallsSettings);
            }
        } catch (IOException e) {
            recentCallsSettings = new RecentCallsSettings();
            logger.debug(e.toString() + ": Using default RecentCallsSettings...\n"+recentCallsSettings);
        }
    }
    
    /**
     * Private, so getInstance is the only way to obtain the settings. Because every record is read
     * here, class initialisation does not finish until each loadSettings call has returned or
     * failed.
     */
    private EmbeddedDB() {
        loadAllSettings();
    }
    
    /**
     * Dispatches one change code to the matching callback on every registered listener,
     * synchronously on the caller's thread. It iterates over a copy of the list, so a listener can
     * add or remove listeners inside a callback without disturbing the loop. A code with no
     * matching case calls nothing. Example: setChannelConfiguration passes 44, which matches
     * ST_CHANNEL_CONFIGURATION and calls channelConfigurationChanged, not lineConfigurationChanged
     * at 4.
     */
    private void notifyListeners(int settingChanged) {
        Vector currentListeners = new Vector(listeners);
        for(Iterator iter=currentListeners.iterator(); iter.hasNext(); ) {
            SettingsListener listener = (SettingsListener)iter.next();
            
            // Nothing here catches exceptions, so one thrown by a listener leaves the loop, and
            // listeners later in the snapshot get no callback for this change.
            switch (settingChanged) {
                case ST_MANUAL_ARCHIVE_SETTINGS:
                    listener.manualArchiveSettingsChanged();break;
                case ST_AUTO_ARCHIVE_SETTINGS:
                    listener.autoArchiveSettingsChanged();break;
                case ST_GENERAL_SETTINGS:
                    listener.generalSettingsChanged();break;
                case ST_LINE_CONFIGURATION:
                    listener.lineConfigurationChanged();break;
                case ST_CHANNEL_CONFIGURATION:
                    listener.channelConfigurationChanged();break;
                case ST_NETWORK_SETTINGS:
                    listener.networkSettingsChanged();break;
                case ST_REMOTE_MANAGER_SETTINGS:
                    listener.remoteManagerSettingsChanged();break;
                case ST_TIME_DATE_SETTINGS:
                    listener.timeDateSettingsChanged();break;
                case ST_ROD_CONFIGURATION:
                    listener.rodConfigurationChanged();break;
                case ST_AGENT_CONFIGURATION:
                    listener.agentConfigurationChanged();break;
                case ST_LICENSE_SETTINGS:
                    listener.licenseSettingsChanged();break;
                case ST_SNIFFER_PROVIDER_SETTINGS:
                    listener.snifferProviderSettingsChanged();break;
                case ST_ISDN_PROVIDER_SETTINGS:
                    listener.isdnProviderSettingsChanged();break;
                case ST_SIGNALLING_ID_MAP:
                    listener.signallingIDMapChanged();break;
                case ST_INTERNAL_DIAL_PLAN:
                    listener.internalDialPlanChanged();break;
                case ST_EXTENSION_CONFIGURATION:
                    listener.extensionConfigurationChanged();break;
                case ST_CDR_SETTINGS:
                    listener.cdrSettingsChanged(); break;
                case ST_SEARCH_ARCHIVE_SETTINGS:
                    listener.searchArchiveSettingsChanged(); break;
                case ST_SNMP_SETTINGS:
                    listener.snmpSettingsChanged(); break;
                case ST_SESSION_SETTINGS:
                    listener.sessionSettingsChanged(); break;
                case ST_RECENT_CALLS_SETTINGS:
                    listener.recentCallsSettingsChanged(); break;
            }
        }
    }
    
    /**
     * Like every getter here, this returns the live object rather than a copy. Changes made to it
     * are neither persisted nor announced unless the object is passed back to the matching setter.
     */
    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }
    
    /**
     * Right after loading, the analog list holds AnalogChannelSettings objects already converted
     * from their persisted form; after a set, it holds whatever list the caller supplied.
     */
    public ChannelConfiguration getChannelConfiguration() {
        return channelConfiguration;
    }
    
    public AgentConfiguration getAgentConfiguration() {
        return agentConfiguration;
    }
    
    public RemoteManagerSettings getRemoteManagerSettings() {
        return remoteManagerSettings;
    }
    public TimeDateSettings getTimeDateSettings() {
        return timeDateSettings;
    }
    
    /**
     * Every setter keeps the same order: replace the field, log, write under the record key, then
     * notify. Because the write comes before the notification, a listener that reloads from the
     * store sees the new value. The field is replaced first, so it changes even if the write then
     * throws, and in that case listeners are not told.
     */
    public void setGeneralSettings(GeneralSettings generalSettings) {
        this.generalSettings = generalSettings;
        logger.info("Updating General Settings"+generalSettings);
        writeSettings("GeneralSettings", generalSettings);
        notifyListeners(ST_GENERAL_SETTINGS);
    }
    
    /**
     * Writes the configuration as the three records that loadAllSettings reassembles. The argument
     * and its analog list must be non-null, and each analog entry must be an
     * AnalogChannelSettings, or the cast throws after the field has been replaced but before
     * anything is written.
     */
    public void setChannelConfiguration(ChannelConfiguration channelConfiguration) {
        this.channelConfiguration = channelConfiguration;
        logger.info("Updating Channel Configuration"+channelConfiguration);
        
        // Analog channels are persisted as an array of AnalogPersistSettings
        List analogList = channelConfiguration.getAnalogChannelSettings();
        // The array is sized from the list and filled in iteration order. With three analog
        // channels, indices 0 to 2 are written, and reading them back gives the same order.
        AnalogPersistSettings[] analogPList = new AnalogPersistSettings[analogList.size()];
        int i = 0;
        for(Iterator iter=analogList.iterator(); iter.hasNext(); ) {
            AnalogPersistSettings pSettings = new AnalogPersistSettings((AnalogChannelSettings)iter.next());
            analogPList[i++] = pSettings;
        }
        
        // Records are written in the order analog, ISDN, VOIP, and listeners are notified only
        // once, after all three writes.
        writeSettings("AnalogChannelConfiguration", analogPList);
        writeSettings("ISDNChannelConfiguration", channelConfiguration.getIsdnChannelSettings());
        writeSettings("VOIPChannelConfiguration", channelConfiguration.getVoipChannelSettings());
        notifyListeners(ST_CHANNEL_CONFIGURATION);
    }
    
    public void setAgentConfiguration(AgentConfiguration agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
        logger.info("Updating Agent Configuration" + agentConfiguration);
        writeSettings("AgentConfiguration", agentConfiguration);
        notifyListeners(ST_AGENT_CONFIGURATION);
    }
    public void setRemoteManagerSettings(RemoteManagerSettings remoteManagerSettings) {
        this.remoteManagerSettings = remoteManagerSettings;
        logger.info("Updating Remote Manager Settings " + remoteManagerSettings);
        writeSettings("RemoteManagerSettings", remoteManagerSettings);
        notifyListeners(ST_REMOTE_MANAGER_SETTINGS);
    }
    public void setTimeDateSettings(TimeDateSettings timeDateSettings) {
        this.timeDateSettings = timeDateSettings;
        logger.info("Updating Time & Date Settings " + timeDateSettings);
        writeSettings("TimeDateSettings", timeDateSettings);
        notifyListeners(ST_TIME_DATE_SETTINGS);
    }
    
    public ManualArchiveSettings getManualArchiveSettings() {
        return manualArchiveSettings;
    }
    /**
     * Manual and automatic archive settings are separate records with separate change codes, 1 and
     * 2, so a change to one does not fire the other's callback.
     */
    public void setManualArchiveSettings(ManualArchiveSettings manualArchiveSettings) {
        this.manualArchiveSettings = manualArchiveSettings;
        logger.info("Updating Manual Archive Settings " + manualArchiveSettings);
        writeSettings("ManualArchiveSettings", manualArchiveSettings);
        notifyListeners(ST_MANUAL_ARCHIVE_SETTINGS);
    }
    public AutoArchiveSettings getAutoArchiveSettings() {
        return autoArchiveSettings;
    }
    
    /**
     * The getter and setter use the CDR name while the type is SMDRCollectorSettings; both read
     * and write the field that loadAllSettings fills from the CDRSettings key.
     */
    public SMDRCollectorSettings getCDRSettings() {
        return cdrSettings;
    }
    
    public void setCDRSettings(SMDRCollectorSettings cdrSettings) {
        this.cdrSettings = cdrSettings;
        logger.info("Updating CDR settings " + cdrSettings);
        writeSettings("CDRSettings", cdrSettings);
        notifyListeners(ST_CDR_SETTINGS);
    }
    
    public void setAutoArchiveSettings(AutoArchiveSettings autoArchiveSettings) {
        this.autoArchiveSettings = autoArchiveSettings;
        logger.info("Updating Auto Archive Settings " + autoArchiveSettings);
        writeSettings("AutoArchiveSettings", autoArchiveSettings);
        notifyListeners(ST_AUTO_ARCHIVE_SETTINGS);
    }

    public LicenseSettings getLicenseSettings() {
        return licenseSettings;
    }
    
    public void setLicenseSettings(LicenseSettings licenseSettings) {
        this.licenseSettings = licenseSettings;
        logger.info("Updating LicenseSettings " + licenseSettings);
        writeSettings("LicenseSettings", licenseSettings);
        notifyListeners(ST_LICENSE_SETTINGS);
    }

    public SnifferProviderSettings getSnifferProviderSettings() {
        return snifferProviderSettings;
    }

    /**
     * The parameter name differs from the field, so the field is assigned without this. If the
     * parameter were renamed to match the field, the assignment would need this. to avoid writing
     * only the parameter.
     */
    public void setSnifferProviderSettings(SnifferProviderSettings providerSettings) {
        snifferProviderSettings = providerSettings;
        logger.info("Updating SnifferProviderSettings " + snifferProviderSettings);
        writeSettings("SnifferProviderSettings", snifferProviderSettings);
        notifyListeners(ST_SNIFFER_PROVIDER_SETTINGS);
    }

    public ISDNProviderSettings getISDNProviderSettings() {
        return isdnProviderSettings;
    }

    public void setISDNProviderSettings(ISDNProviderSettings providerSettings) {
        isdnProviderSettings = providerSettings;
        logger.info("Updating ISDNProviderSettings " + isdnProviderSettings);
        writeSettings("ISDNProviderSettings", isdnProviderSettings);
        notifyListeners(ST_ISDN_PROVIDER_SETTINGS);
    }

    public InternalDialPlan getInternalDialPlan() {
        return internalDialPlan;
    }
    
    public void setInternalDialPlan(InternalDialPlan internalDialPlan) {
        this.internalDialPlan = internalDialPlan;
        logger.info("Updating InternalDialPlan " + internalDialPlan);
        writeSettings("InternalDialPlan", internalDialPlan);
        notifyListeners(ST_INTERNAL_DIAL_PLAN);
    }

    public SignallingIDMap getSignallingIDMap() {
        return signallingIDMap;
    }
    
    public void setSignallingIDMap(SignallingIDMap signallingIDMap) {
        this.signallingIDMap = signallingIDMap;
        logger.info("Updating SignallingIDMap " + signallingIDMap);
        writeSettings("SignallingIDMap", signallingIDMap);
        notifyListeners(ST_SIGNALLING_ID_MAP);
    }

    public ExtensionConfiguration getExtensionConfiguration() {
        return extensionConfiguration;
    }
    
    public void setExtensionConfiguration(ExtensionConfiguration extensionConfiguration) {
        this.extensionConfiguration = extensionConfiguration;
        logger.info("Updating ExtensionConfiguration " + extensionConfiguration);
        writeSettings("ExtensionConfiguration", extensionConfiguration);
        notifyListeners(ST_EXTENSION_CONFIGURATION);
    }
    public void setSearchArchiveSettings(SearchArchiveSettings searchArchiveSettings) {
        this.searchArchiveSettings = searchArchiveSettings;
        logger.info("Updating Search Archive Settings " + searchArchiveSettings);
        writeSettings("SearchArchiveSettings", searchArchiveSettings);
        notifyListeners(ST_SEARCH_ARCHIVE_SETTINGS);
    }
    
    public SearchArchiveSettings getSearchArchiveSettings() {
        return searchArchiveSettings;
    }
    
    public void setSnmpSettings(SNMPSettings snmpSettings) {
        this.snmpSettings= snmpSettings;
        logger.info("Updating SNMP Settings " + snmpSettings);
        writeSettings("SNMPSettings", snmpSettings);
        notifyListeners(ST_SNMP_SETTINGS);
    }
    public SNMPSettings getSnmpSettings() {
        return snmpSettings;
    }
    
    public void setSessionSettings(SessionSettings sessionSettings) {
        this.sessionSettings = sessionSettings;
        logger.info("Updating Session Settings " + sessionSettings);
        writeSettings("SessionSettings", sessionSettings);
        notifyListeners(ST_SESSION_SETTINGS);
    }
    
    public SessionSettings getSessionSettings() {
        return sessionSettings;
    }
    
    /**
     * Uses code 20, the highest in the switch, so listeners receive recentCallsSettingsChanged.
     */
    public void setRecentCallsSettings(RecentCallsSettings recentCallsSettings) {
        this.recentCallsSettings = recentCallsSettings;
        logger.info("Updating Recent Calls Settings " + recentCallsSettings);
        writeSettings("RecentCallsSettings", recentCallsSettings);
        notifyListeners(ST_RECENT_CALLS_SETTINGS);
    }
    
    public RecentCallsSettings getRecentCallsSettings() {
        return recentCallsSettings;
    }
    
    /**
     * Replaces each settings type with a newly constructed default through its setter, so each one
     * is written to the store and announced on its own. Listeners get 18 separate callbacks,
     * channelConfigurationChanged first and recentCallsSettingsChanged last. A listener that
     * reacts to an early callback may still read settings that have not yet been reset. Registered
     * listeners are kept.
     */
    public void resetToFactoryDefault() {
        // If any setter in this sequence throws, the types after it keep their previous values
        // both in memory and in the store.
        setChannelConfiguration(new ChannelConfiguration());
        setGeneralSettings(new GeneralSettings());
        setRemoteManagerSettings(new RemoteManagerSettings());
        setTimeDateSettings(new TimeDateSettings());
        setManualArchiveSettings(new ManualArchiveSettings());
        setAutoArchiveSettings(new AutoArchiveSettings());
        setSearchArchiveSettings(new SearchArchiveSettings());
        setAgentConfiguration(new AgentConfiguration());
        setLicenseSettings(new LicenseSettings());
        setSnifferProviderSettings(new SnifferProviderSettings());
        setISDNProviderSettings(new ISDNProviderSettings());
        setSignallingIDMap(new SignallingIDMap());
        setInternalDialPlan(new InternalDialPlan());
        setExtensionConfiguration(new ExtensionConfiguration());
        setCDRSettings(new SMDRCollectorSettings());
        setSnmpSettings(new SNMPSettings()); 
        setSessionSettings(new SessionSettings());
        setRecentCallsSettings(new RecentCallsSettings());
    }
}
