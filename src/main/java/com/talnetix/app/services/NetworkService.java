package com.talnetix.app.services;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.os.DNSInfo;
import com.talnetix.os.NetworkInfo;
import com.talnetix.os.SystemInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The recorder's network configuration (interfaces, gateway, host name, name servers) over
 * the OS layer in SystemInfo.
 */
public class NetworkService {

	private static Logger logger = Logger.getLogger("com.talnetix.app.services");

	// The loopback interface is listed so that services may be bound to 127.0.0.1; its
	// configuration is never rewritten.
	private static final String LOOPBACK = "lo";

	private static NetworkService instance;

	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	/**
	 * The interfaces of the OS and the loopback one, each marked with the services (RMI, SNMP
	 * agent, VoIP sniffer) that use its address.
	 */
	public List getInetInterfaces() {
		String rmiAddress = EmbeddedDB.getInstance().getRemoteManagerSettings().getIpAddress();
		String snifferAddress = EmbeddedDB.getInstance().getSnifferProviderSettings().getServiceAddress();
		SNMPSettings snmp = EmbeddedDB.getInstance().getSnmpSettings();
		List list = new ArrayList();
		StringTokenizer st = new StringTokenizer(SystemInfo.getInstance().getInetDevices() + " " + LOOPBACK);
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			InetInterface inet = SystemInfo.getInstance().getInetInterface(name);
			if (inet == null) {
				logger.warn("Cannot read network interface " + name);
				continue;
			}
			inet.setName(name);
			String ip = inet.getIpAddress();
			inet.setUsedByRmi(ip != null && ip.equals(rmiAddress));
			inet.setUsedByRemoteSniffer(ip != null && ip.equals(snifferAddress));
			inet.setUsedBySnmpAgent(ip != null && snmp.isEnabled()
					&& sameSubnet(ip, inet.getNetmask(), snmp.getTrapAddress()));
			list.add(inet);
		}
		return list;
	}

	public NetworkInfo getNetworkInfo() {
		return SystemInfo.getInstance().getNetworkInfo();
	}

	/** Sets the default gateway (null for none) and restarts the interfaces to apply it. */
	public void setGateway(String ipAddress) throws SettingsUpdateException {
		NetworkInfo info = readNetworkInfo();
		info.setGateway(ipAddress);
		SystemInfo.getInstance().setNetworkInfo(info);
		resetDevices();
	}

	/** Sets the host name and maps it to the RMI address in the hosts file. */
	public void setHostName(String hostName) throws SettingsUpdateException {
		NetworkInfo info = readNetworkInfo();
		info.setHostname(hostName);
		SystemInfo.getInstance().setNetworkInfo(info);
		SystemInfo.getInstance().updateHostsFile(hostName,
				EmbeddedDB.getInstance().getRemoteManagerSettings().getIpAddress());
	}

	public String[] getDNSServers() {
		DNSInfo info = SystemInfo.getInstance().getDNSInfo();
		return info == null ? new String[0] : info.getDNSServers();
	}

	/** Sets the first and second name server; null leaves one out. */
	public void setDNSServers(String primary, String secondary) throws SettingsUpdateException {
		DNSInfo info = SystemInfo.getInstance().getDNSInfo();
		if (info == null) {
			info = new DNSInfo();
		}
		info.setDNSServers(primary, secondary);
		SystemInfo.getInstance().setDNSInfo(info);
	}

	/**
	 * Writes and restarts every interface of the settings; an OS interface left out of them (a
	 * VLAN that was renamed or dropped) is shut down and its configuration removed.
	 */
	public void updateInetSettings(InetSettings settings) throws SettingsUpdateException {
		List names = new ArrayList();
		for (Iterator it = settings.getInetList().iterator(); it.hasNext();) {
			InetInterface inet = (InetInterface) it.next();
			names.add(inet.getName());
			if (!LOOPBACK.equals(inet.getName())) {
				setInetInterface(inet);
			}
		}
		StringTokenizer st = new StringTokenizer(SystemInfo.getInstance().getInetDevices());
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (!names.contains(name)) {
				SystemInfo.getInstance().shutdownNetworkDevice(name);
				SystemInfo.getInstance().removeNetworkDevice(name);
			}
		}
	}

	public void setInetInterface(InetInterface inet) throws SettingsUpdateException {
		logger.info("Setting network interface " + inet);
		SystemInfo.getInstance().setInetInterface(inet);
		SystemInfo.getInstance().resetNetworkDevice(inet.getName());
	}

	private NetworkInfo readNetworkInfo() {
		NetworkInfo info = SystemInfo.getInstance().getNetworkInfo();
		return info == null ? new NetworkInfo(null, null) : info;
	}

	private void resetDevices() throws SettingsUpdateException {
		StringTokenizer st = new StringTokenizer(SystemInfo.getInstance().getInetDevices());
		while (st.hasMoreTokens()) {
			SystemInfo.getInstance().resetNetworkDevice(st.nextToken());
		}
	}

	private static boolean sameSubnet(String ip, String netmask, String other) {
		if (netmask == null || other == null) {
			return false;
		}
		try {
			byte[] ipBytes = InetAddress.getByName(ip).getAddress();
			byte[] maskBytes = InetAddress.getByName(netmask).getAddress();
			byte[] otherBytes = InetAddress.getByName(other).getAddress();
			for (int i = 0; i < ipBytes.length && i < otherBytes.length && i < maskBytes.length; i++) {
				if ((ipBytes[i] & maskBytes[i]) != (otherBytes[i] & maskBytes[i])) {
					return false;
				}
			}
			return ipBytes.length == otherBytes.length;
		} catch (UnknownHostException e) {
			return false;
		}
	}
}
