package com.talnetix.os.redhat;

import com.talnetix.os.KeyValueFileWriter;
import com.talnetix.os.NetworkInfo;

/** /etc/sysconfig/network: NETWORKING=yes, HOSTNAME and GATEWAY (left out when null). */
public class NetworkFileWriter extends KeyValueFileWriter {
	public NetworkFileWriter(NetworkInfo info) {
		values.put("NETWORKING", "yes");
		values.put(NetworkInfo.HOSTNAME, info.getHostname());
		values.put(NetworkInfo.GATEWAY, info.getGateway());
	}
}
