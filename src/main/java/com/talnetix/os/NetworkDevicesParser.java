package com.talnetix.os;

/**
 * Lists the devices in <code>ifconfig -a</code> output, old ("eth0      Link encap:...") or new
 * ("eth0: flags=...") format: a device starts a line that does not begin with white space.
 * The loopback and alias devices ("eth0:1") are left out.
 */
public class NetworkDevicesParser extends SimpleProcessParser {
	protected ProcessObject createProcessObject() {
		return new NetworkDevicesProcessObject();
	}

	protected void parseLine(String line, ProcessObject po) {
		if (line.length() == 0 || Character.isWhitespace(line.charAt(0))) {
			return;
		}
		String name = line.split("\\s+")[0];
		if (name.endsWith(":")) {
			name = name.substring(0, name.length() - 1);
		}
		if (!name.equals("lo") && name.indexOf(':') < 0) {
			((NetworkDevicesProcessObject) po).addDevice(name);
		}
	}
}
