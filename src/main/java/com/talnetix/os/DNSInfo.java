package com.talnetix.os;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Name servers, search list and domain of /etc/resolv.conf. */
public class DNSInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String NAMESERVER = "nameserver";
	public static final String SEARCH = "search";
	public static final String DOMAIN = "domain";
	private List servers = new ArrayList();
	private String search;
	private String domain;

	/** From a map of resolv.conf keywords to their values; several name servers are space separated. */
	public static DNSInfo create(Map values) {
		DNSInfo info = new DNSInfo();
		String servers = (String) values.get(NAMESERVER);
		if (servers != null && servers.trim().length() > 0) {
			info.servers.addAll(Arrays.asList(servers.trim().split("[\\s,]+")));
		}
		info.search = (String) values.get(SEARCH);
		info.domain = (String) values.get(DOMAIN);
		return info;
	}

	public String[] getDNSServers() {
		return (String[]) servers.toArray(new String[servers.size()]);
	}

	/** Sets the first and second name server; null or "" leaves one out. */
	public void setDNSServers(String primary, String secondary) {
		servers.clear();
		if (primary != null && primary.length() > 0) {
			servers.add(primary);
		}
		if (secondary != null && secondary.length() > 0) {
			servers.add(secondary);
		}
	}

	public String getSearch() {
		return search;
	}

	public String getDomain() {
		return domain;
	}

	public String toString() {
		return "nameservers=" + servers + ", search=" + search + ", domain=" + domain;
	}
}
