/*
 * Fills the inherited values map with the ifcfg keys for one interface; keys that do not apply get
 * null.
 */
package com.talnetix.os.redhat;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.KeyValueFileWriter;

/** /etc/sysconfig/network-scripts/ifcfg-&lt;dev&gt;: a static address, or none when the address is null. */
public class InterfaceFileWriter extends KeyValueFileWriter {
	public InterfaceFileWriter(InetInterface inet) {
		boolean hasAddress = inet.getIpAddress() != null;
		values.put("DEVICE", inet.getName());
		values.put("ONBOOT", "yes");
		values.put("BOOTPROTO", hasAddress ? "static" : "none");
		values.put("IPADDR", inet.getIpAddress());
		values.put("NETMASK", hasAddress ? inet.getNetmask() : null);
		values.put("HWADDR", inet.getHardwareAddress());
		// A dotted name marks a VLAN sub-interface: "eth0.10" gives VLAN=yes, while "eth0" gives
		// null.
		values.put("VLAN", inet.getName().indexOf('.') >= 0 ? "yes" : null);
	}
}
