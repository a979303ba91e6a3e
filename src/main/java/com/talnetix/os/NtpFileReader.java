package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** ntp.conf: the hosts of the "server" lines, as a List under SERVER; the local clock (127.127.x.x) is left out. */
public class NtpFileReader extends ConfigFileReader {
	public static final String SERVER = "server";

	protected void parseLine(String line, Map values) {
		String[] t = line.split("\\s+");
		if (t[0].equals(SERVER) && t.length > 1 && !NtpFileWriter.isLocalClock(t[1])) {
			List servers = (List) values.get(SERVER);
			if (servers == null) {
				servers = new ArrayList();
				values.put(SERVER, servers);
			}
			servers.add(t[1]);
		}
	}
}
