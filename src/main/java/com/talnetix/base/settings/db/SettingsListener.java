/*
 * Each callback takes no arguments and returns nothing, so it only signals which settings group
 * changed. The listener must fetch any new values on its own. SettingsAdaptor supplies empty
 * bodies for listeners that handle only a few groups.
 */
package com.talnetix.base.settings.db;

/**
 * Told by EmbeddedDB after a settings group has been replaced and written.
 */
public interface SettingsListener
{
	void manualArchiveSettingsChanged();
	void autoArchiveSettingsChanged();
	void generalSettingsChanged();
	void lineConfigurationChanged();
	void channelConfigurationChanged();
	void networkSettingsChanged();
	void remoteManagerSettingsChanged();
	void timeDateSettingsChanged();
	void rodConfigurationChanged();
	void agentConfigurationChanged();
	void licenseSettingsChanged();
	void snifferProviderSettingsChanged();
	void isdnProviderSettingsChanged();
	void signallingIDMapChanged();
	void internalDialPlanChanged();
	void extensionConfigurationChanged();
	void cdrSettingsChanged();
	void searchArchiveSettingsChanged();
	void snmpSettingsChanged();
	void sessionSettingsChanged();
	void recentCallsSettingsChanged();
}
