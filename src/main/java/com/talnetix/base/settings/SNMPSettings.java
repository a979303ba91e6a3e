/*
 * Setters check or normalize SNMP agent values, and the constructor sets its defaults through
 * those same setters. Every field therefore starts valid: disabled, community public, no trap
 * address, V2C and an empty event list. The trap type is always one of the shared SNMPTrapType
 * constants, and the extension events are never null. toString leaves the events out.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The SNMP agent: on or off, its community, and where and in which version traps are sent
 * (no traps when the trap address is null).
 */
public class SNMPSettings implements Serializable
{
	private static final long serialVersionUID = 3816625502984131187L;

	private boolean enabled;
	private String community;
	private String trapAddress;
	private SNMPTrapType trapType;
	private ExtensionEventSettings[] extensionEvents;

	public SNMPSettings()
	{
		setEnabled(false);
		setCommunity("public");
		setTrapAddress(null);
		setTrapType(SNMPTrapType.V2C);
		setExtensionEvents(null);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getCommunity()
	{
		return community;
	}

	public void setCommunity(String community)
	{
		// Unlike the trap address, the community is not trimmed, so a value made only of spaces
		// passes this check.
		if (community == null || community.length() == 0) {
			throw new IllegalArgumentException("Request does not specify SNMP community");
		}
		this.community = community;
	}

	public String getTrapAddress()
	{
		return trapAddress;
	}

	public void setTrapAddress(String trapAddress)
	{
		this.trapAddress = (trapAddress == null || trapAddress.trim().length() == 0) ? null : trapAddress.trim();
	}

	public SNMPTrapType getTrapType()
	{
		return trapType;
	}

	public void setTrapType(SNMPTrapType trapType)
	{
		// Looking the code up again replaces a decoded or deserialized copy with the shared
		// constant. An unset copy with code -1 finds nothing and is rejected.
		SNMPTrapType t = trapType == null ? null : SNMPTrapType.lookup(trapType.getType());
		if (t == null) {
			throw new IllegalArgumentException("Invalid SNMP trap type");
		}
		this.trapType = t;
	}

	/** The extensions whose calls raise events (ExtensionEventNotifier); null is stored as none. */
	public ExtensionEventSettings[] getExtensionEvents()
	{
		return extensionEvents;
	}

	public void setExtensionEvents(ExtensionEventSettings[] extensionEvents)
	{
		this.extensionEvents = extensionEvents == null ? new ExtensionEventSettings[0] : extensionEvents;
	}

	public String toString()
	{
		return "SNMPSettings\nenabled=" + enabled + "\ncommunity=" + community + "\ntrapAddress=" + trapAddress
			+ "\ntrapType=" + trapType;
	}
}
