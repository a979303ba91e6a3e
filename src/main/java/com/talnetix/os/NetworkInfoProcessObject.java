package com.talnetix.os;

import com.talnetix.base.settings.InetInterface;

/** One interface's settings read from <code>ifconfig &lt;dev&gt;</code>. */
public class NetworkInfoProcessObject extends ProcessObject {
	private final InetInterface inetInterface = new InetInterface();

	NetworkInfoProcessObject(String device) {
		inetInterface.setName(device);
		int dot = device.indexOf('.');
		if (dot >= 0) {
			try {
				inetInterface.setVlanId(device.substring(dot + 1));
			} catch (IllegalArgumentException e) {
				// a suffix that is no VLAN id: none
			}
		}
	}

	public InetInterface getInetInterface() {
		return inetInterface;
	}
}
