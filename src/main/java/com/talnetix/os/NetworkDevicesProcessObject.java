package com.talnetix.os;

/** Network device names from <code>ifconfig -a</code>, as space separated lists (never null). */
public class NetworkDevicesProcessObject extends ProcessObject {
	private String inetDevices = "";
	private String vlanDevices = "";

	/** Device names without a VLAN suffix, e.g. "eth0 eth1". */
	public String getInetDevices() {
		return inetDevices;
	}

	/** VLAN device names, e.g. "eth0.5". */
	public String getVlanDevices() {
		return vlanDevices;
	}

	void addDevice(String name) {
		if (name.indexOf('.') >= 0) {
			vlanDevices = vlanDevices.length() == 0 ? name : vlanDevices + " " + name;
		} else {
			inetDevices = inetDevices.length() == 0 ? name : inetDevices + " " + name;
		}
	}
}
