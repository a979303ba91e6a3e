/*
 * Setters check or normalize each VoIP recording value, and the no-arg constructor routes its
 * defaults through them. The defaults are an embedded collector, no address, port 5005, eth0, a
 * 3600-second limit, SIP, trace off and an empty server list. The copy constructor assigns fields
 * directly, without validation. The two type fields hold int codes of SnifferClientConnectionType
 * and SnifferCallManagerType, and toString turns them back into localized names.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * VoIP recording: where the packet collector runs (SnifferClientConnectionType code), its
 * service address and port (not used when embedded), the LAN port it listens on ("ethN" or
 * "ethN;VLAN interface name"), the call length limit in seconds, the signalling protocol
 * (SnifferCallManagerType code), signalling trace and the call servers' addresses.
 */
public class SnifferProviderSettings implements Serializable
{
	private static final long serialVersionUID = -1163850974412837395L;

	private int clientConnectionType;
	private String serviceAddress;
	private int servicePort;
	private String lanPort;
	private int callDurationLimit;
	private int callManagerType;
	private boolean traceSignalling;
	private List proxyAddresses;

	public SnifferProviderSettings()
	{
		setClientConnectionType(SnifferClientConnectionType.EMBEDDED.getType());
		setServiceAddress(null);
		setServicePort(5005);
		setLanPort("eth0");
		setCallDurationLimit(3600);
		setCallManagerType(SnifferCallManagerType.SIP.getType());
		setTraceSignalling(false);
		setProxyAddresses(new ArrayList());
	}

	public SnifferProviderSettings(SnifferProviderSettings other)
	{
		clientConnectionType = other.clientConnectionType;
		serviceAddress = other.serviceAddress;
		servicePort = other.servicePort;
		lanPort = other.lanPort;
		callDurationLimit = other.callDurationLimit;
		callManagerType = other.callManagerType;
		traceSignalling = other.traceSignalling;
		// The copy gets its own ArrayList holding the same elements, so adding or removing servers
		// on one object leaves the other unchanged.
		proxyAddresses = new ArrayList(other.proxyAddresses);
	}

	public int getClientConnectionType()
	{
		return clientConnectionType;
	}

	public void setClientConnectionType(int clientConnectionType)
	{
		// lookup(int) returns null for anything outside 0 to 1, so both -1 and 2 are rejected
		// here.
		if (SnifferClientConnectionType.lookup(clientConnectionType) == null) {
			throw new IllegalArgumentException("Invalid collector type " + clientConnectionType);
		}
		this.clientConnectionType = clientConnectionType;
	}

	public String getServiceAddress()
	{
		return serviceAddress;
	}

	/** null or "" (no address, as for the embedded collector) is stored as null. */
	public void setServiceAddress(String serviceAddress)
	{
		// Surrounding spaces are trimmed before the address is stored.
		this.serviceAddress = (serviceAddress == null || serviceAddress.trim().length() == 0) ? null : serviceAddress.trim();
	}

	public int getServicePort()
	{
		return servicePort;
	}

	public void setServicePort(int servicePort)
	{
		// Unlike SMDRCollectorSettings, port 0 is accepted here.
		if (servicePort < 0 || servicePort > 65535) {
			throw new IllegalArgumentException("Invalid port " + servicePort + ". Must be 0 to 65535.");
		}
		this.servicePort = servicePort;
	}

	public String getLanPort()
	{
		return lanPort;
	}

	public void setLanPort(String lanPort)
	{
		// Requires a single-digit interface, optionally followed by a semicolon and a suffix with
		// no whitespace. So eth0 and eth1;vlan10 pass, while eth10 and eth0; fail. null is stored
		// without a check.
		if (lanPort != null && !lanPort.matches("eth[0-9](;\\S+)?")) {
			throw new IllegalArgumentException("Invalid LAN port " + lanPort);
		}
		this.lanPort = lanPort;
	}

	public int getCallDurationLimit()
	{
		return callDurationLimit;
	}

	public void setCallDurationLimit(int callDurationLimit)
	{
		// Zero and negative limits are rejected. The value is in seconds, so the default of 3600
		// is one hour.
		if (callDurationLimit <= 0) {
			throw new IllegalArgumentException("Invalid call duration limit. Must be > 0.");
		}
		this.callDurationLimit = callDurationLimit;
	}

	public int getCallManagerType()
	{
		return callManagerType;
	}

	public void setCallManagerType(int callManagerType)
	{
		if (SnifferCallManagerType.lookup(callManagerType) == null) {
			throw new IllegalArgumentException("Invalid call manager type " + callManagerType);
		}
		this.callManagerType = callManagerType;
	}

	public boolean isTraceSignalling()
	{
		return traceSignalling;
	}

	public void setTraceSignalling(boolean traceSignalling)
	{
		this.traceSignalling = traceSignalling;
	}

	/** The live list of call server addresses. */
	public List getProxyAddresses()
	{
		return proxyAddresses;
	}

	public void setProxyAddresses(List proxyAddresses)
	{
		// An empty list is allowed; only null is rejected.
		if (proxyAddresses == null) {
			throw new IllegalArgumentException("Request does not specify call servers");
		}
		this.proxyAddresses = proxyAddresses;
	}

	public String toString()
	{
		return "SnifferProviderSettings\nclientConnectionType=" + SnifferClientConnectionType.lookup(clientConnectionType)
			+ "\nserviceAddress=" + serviceAddress + "\nservicePort=" + servicePort + "\nlanPort=" + lanPort
			+ "\ncallDurationLimit=" + callDurationLimit + "\ncallManagerType=" + SnifferCallManagerType.lookup(callManagerType)
			+ "\ntraceSignalling=" + traceSignalling + "\nproxyAddresses=" + proxyAddresses;
	}
}
