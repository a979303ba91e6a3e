package com.talnetix.os;

import java.io.Serializable;
import java.util.Map;

/** Host name and default gateway, as in /etc/sysconfig/network (HOSTNAME, GATEWAY). */
public class NetworkInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String HOSTNAME = "HOSTNAME";
	public static final String GATEWAY = "GATEWAY";
	private String hostname;
	private String gateway;

	public NetworkInfo(String hostname, String gateway) {
		this.hostname = hostname;
		this.gateway = gateway;
	}

	public static NetworkInfo create(Map values) {
		return new NetworkInfo((String) values.get(HOSTNAME), (String) values.get(GATEWAY));
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String toString() {
		return "hostname=" + hostname + ", gateway=" + gateway;
	}
}
