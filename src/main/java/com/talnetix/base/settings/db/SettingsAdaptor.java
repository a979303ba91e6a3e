/*
 * Gives every SettingsListener callback an empty body. A listener that cares about one group, such
 * as timeDateSettingsChanged, can extend this class and override only that method, and the other
 * callbacks then do nothing. A callback added to SettingsListener needs an empty body here too, or
 * concrete subclasses that do not override it stop compiling.
 */
package com.talnetix.base.settings.db;

/**
 * SettingsListener with empty callbacks; subclasses override the ones they need.
 */
public abstract class SettingsAdaptor implements SettingsListener
{
	public void manualArchiveSettingsChanged()
	{
	}

	public void autoArchiveSettingsChanged()
	{
	}

	public void generalSettingsChanged()
	{
	}

	public void lineConfigurationChanged()
	{
	}

	public void channelConfigurationChanged()
	{
	}

	public void networkSettingsChanged()
	{
	}

	public void remoteManagerSettingsChanged()
	{
	}

	public void timeDateSettingsChanged()
	{
	}

	public void rodConfigurationChanged()
	{
	}

	public void agentConfigurationChanged()
	{
	}

	public void licenseSettingsChanged()
	{
	}

	public void snifferProviderSettingsChanged()
	{
	}

	public void isdnProviderSettingsChanged()
	{
	}

	public void signallingIDMapChanged()
	{
	}

	public void internalDialPlanChanged()
	{
	}

	public void extensionConfigurationChanged()
	{
	}

	public void cdrSettingsChanged()
	{
	}

	public void searchArchiveSettingsChanged()
	{
	}

	public void snmpSettingsChanged()
	{
	}

	public void sessionSettingsChanged()
	{
	}

	public void recentCallsSettingsChanged()
	{
	}
}
