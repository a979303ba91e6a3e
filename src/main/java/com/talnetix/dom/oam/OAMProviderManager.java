package com.talnetix.dom.oam;

import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Runs the OAM providers the settings ask for (the SNMP trap sender when SNMP is enabled and a
 * trap address is set) and hands each notification to all of them. A change of the SNMP
 * settings restarts them.
 */
public class OAMProviderManager {

	private static Logger logger = Logger.getLogger("com.talnetix.dom.oam");
	private static OAMProviderManager instance = null;

	private final Vector providers = new Vector();

	public static synchronized OAMProviderManager getInstance() {
		if (instance == null) {
			instance = new OAMProviderManager();
		}
		return instance;
	}

	private OAMProviderManager() {
		EmbeddedDB.getInstance().addListener(new SettingsAdaptor() {
			public void snmpSettingsChanged() {
				try {
					initialiseProviders();
				} catch (OAMProviderException e) {
					logger.error("Cannot restart OAM providers", e);
				}
			}
		});
	}

	/** Stops the running providers and starts those the settings enable. */
	public synchronized void initialiseProviders() throws OAMProviderException {
		shutdownProviders();
		SNMPSettings snmp = EmbeddedDB.getInstance().getSnmpSettings();
		if (snmp.isEnabled() && snmp.getTrapAddress() != null) {
			providers.add(new SNMPTrapProvider(snmp));
			logger.info("SNMP traps go to " + snmp.getTrapAddress());
		}
	}

	public synchronized void shutdownProviders() {
		for (int i = 0; i < providers.size(); i++) {
			((SNMPTrapProvider) providers.get(i)).shutdown();
		}
		providers.clear();
	}

	synchronized void notify(int code, String name, String detail) {
		for (int i = 0; i < providers.size(); i++) {
			try {
				((SNMPTrapProvider) providers.get(i)).sendNotification(code, name, detail);
			} catch (OAMProviderException e) {
				logger.error("Notification " + name + " not sent", e);
			}
		}
	}
}
