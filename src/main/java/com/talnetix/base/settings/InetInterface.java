/*
 * Describes one OS network interface: its name, address, netmask, optional VLAN id and hardware
 * address, plus three flags for the services that use it. Every string setter trims its input and
 * turns blank input into null. The VLAN setter also range-checks the id. The flags start false and
 * accept any value.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * One network interface of the OS ("eth0", or a VLAN such as "eth1.5") and the services bound
 * to it. A null address, netmask or VLAN id means none; empty strings are stored as null.
 */
public class InetInterface implements Serializable
{
	private static final long serialVersionUID = -3687420127744315086L;

	private String name;
	private String ipAddress;
	private String netmask;
	private String vlanId;
	private String hardwareAddress;
	private boolean usedByRmi;
	private boolean usedBySnmpAgent;
	private boolean usedByRemoteSniffer;

	/**
	 * Maps null or whitespace-only input to null and trims the rest, e.g. " eth0 " becomes "eth0".
	 */
	private static String blankToNull(String s)
	{
		return (s == null || s.trim().length() == 0) ? null : s.trim();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = blankToNull(name);
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = blankToNull(ipAddress);
	}

	public String getNetmask()
	{
		return netmask;
	}

	public void setNetmask(String netmask)
	{
		this.netmask = blankToNull(netmask);
	}

	public String getVlanId()
	{
		return vlanId;
	}

	/** 1 to 4094, or null for no VLAN. */
	public void setVlanId(String vlanId)
	{
		String v = blankToNull(vlanId);
		// The regex runs first, so non-digits such as "5a" are rejected before parseInt could
		// throw, and the four-digit limit keeps the parse within int. Example: "0005" passes as 5,
		// while "0" and "4095" throw.
		if (v != null && !(v.matches("[0-9]{1,4}") && Integer.parseInt(v) >= 1 && Integer.parseInt(v) <= 4094)) {
			// The message quotes the raw argument, before trimming.
			throw new IllegalArgumentException("Invalid VLAN id " + vlanId + ". Must be 1 to 4094.");
		}
		// Stores the trimmed string as given, so "0005" stays "0005" and is not turned into "5".
		this.vlanId = v;
	}

	/** e.g. "00:D0:C9:93:6A:16" */
	public String getHardwareAddress()
	{
		return hardwareAddress;
	}

	public void setHardwareAddress(String hardwareAddress)
	{
		this.hardwareAddress = blankToNull(hardwareAddress);
	}

	public boolean isUsedByRmi()
	{
		return usedByRmi;
	}

	public void setUsedByRmi(boolean usedByRmi)
	{
		this.usedByRmi = usedByRmi;
	}

	public boolean isUsedBySnmpAgent()
	{
		return usedBySnmpAgent;
	}

	public void setUsedBySnmpAgent(boolean usedBySnmpAgent)
	{
		this.usedBySnmpAgent = usedBySnmpAgent;
	}

	public boolean isUsedByRemoteSniffer()
	{
		return usedByRemoteSniffer;
	}

	public void setUsedByRemoteSniffer(boolean usedByRemoteSniffer)
	{
		this.usedByRemoteSniffer = usedByRemoteSniffer;
	}

	public String toString()
	{
		return "InetInterface\nname=" + name + "\nipAddress=" + ipAddress + "\nnetmask=" + netmask + "\nvlanId=" + vlanId
			+ "\nhardwareAddress=" + hardwareAddress + "\nusedByRmi=" + usedByRmi + "\nusedBySnmpAgent=" + usedBySnmpAgent
			+ "\nusedByRemoteSniffer=" + usedByRemoteSniffer;
	}
}
