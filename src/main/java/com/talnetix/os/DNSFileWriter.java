package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/** Rewrites the domain, search and nameserver lines of resolv.conf. */
public class DNSFileWriter extends ConfigFileWriter {
	private final DNSInfo info;

	public DNSFileWriter(DNSInfo info) {
		this.info = info;
	}

	protected boolean owns(String line) {
		String word = firstWord(line);
		return word.equals(DNSInfo.NAMESERVER) || word.equals(DNSInfo.SEARCH) || word.equals(DNSInfo.DOMAIN);
	}

	protected List newLines() {
		List lines = new ArrayList();
		if (info.getDomain() != null) {
			lines.add(DNSInfo.DOMAIN + " " + info.getDomain());
		}
		if (info.getSearch() != null) {
			lines.add(DNSInfo.SEARCH + " " + info.getSearch());
		}
		String[] servers = info.getDNSServers();
		for (int i = 0; i < servers.length; i++) {
			lines.add(DNSInfo.NAMESERVER + " " + servers[i]);
		}
		return lines;
	}
}
