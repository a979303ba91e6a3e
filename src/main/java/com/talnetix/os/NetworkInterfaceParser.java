package com.talnetix.os;

import com.talnetix.base.settings.InetInterface;

/**
 * Reads the IPv4 address, net mask and hardware address of one device from <code>ifconfig
 * &lt;dev&gt;</code>, old format ("inet addr:X  Bcast:B  Mask:M", "HWaddr H") or new ("inet X
 * netmask M", "ether H").
 */
public class NetworkInterfaceParser extends SimpleProcessParser {
	private final String device;

	public NetworkInterfaceParser(String device) {
		this.device = device;
	}

	protected ProcessObject createProcessObject() {
		return new NetworkInfoProcessObject(device);
	}

	protected void parseLine(String line, ProcessObject po) {
		InetInterface inet = ((NetworkInfoProcessObject) po).getInetInterface();
		String[] t = line.trim().split("\\s+");
		for (int i = 0; i < t.length - 1; i++) {
			String key = t[i], value = t[i + 1];
			if (key.equals("inet") && inet.getIpAddress() == null) {
				inet.setIpAddress(value.startsWith("addr:") ? value.substring(5) : value);
			} else if (key.equals("netmask") && inet.getNetmask() == null) {
				inet.setNetmask(value);
			} else if (key.equals("HWaddr") || key.equals("ether")) {
				inet.setHardwareAddress(value.toUpperCase());
			}
		}
		for (int i = 0; i < t.length; i++) {
			if (t[i].startsWith("Mask:") && inet.getNetmask() == null) {
				inet.setNetmask(t[i].substring(5));
			}
		}
	}
}
