package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/** Replaces the "server" lines of ntp.conf (but the local clock's) and keeps driftfile, restrict etc. */
public class NtpFileWriter extends ConfigFileWriter {
	private final List servers;

	public NtpFileWriter(List servers) {
		this.servers = servers;
	}

	static boolean isLocalClock(String host) {
		return host.startsWith("127.127.");
	}

	protected boolean owns(String line) {
		String[] t = line.trim().split("\\s+");
		return t[0].equals(NtpFileReader.SERVER) && t.length > 1 && !isLocalClock(t[1]);
	}

	protected List newLines() {
		List lines = new ArrayList();
		for (int i = 0; i < servers.size(); i++) {
			lines.add(NtpFileReader.SERVER + " " + servers.get(i));
		}
		return lines;
	}
}
