package com.talnetix.os;

import java.util.StringTokenizer;

/**
 * Parses <code>df -P -T</code>: a header, then "device type 1024-blocks used available capacity%
 * mountpoint" rows; a mount point may contain spaces.
 */
public class DiskInfoParser extends SimpleProcessParser {
	protected ProcessObject createProcessObject() {
		return new DiskInfoProcessObject();
	}

	protected void parseLine(String line, ProcessObject po) {
		StringTokenizer st = new StringTokenizer(line);
		if (st.countTokens() < 7) {
			return;
		}
		String device = st.nextToken();
		String type = st.nextToken();
		long total, used, avail;
		int capacity;
		try {
			total = Long.parseLong(st.nextToken());
			used = Long.parseLong(st.nextToken());
			avail = Long.parseLong(st.nextToken());
			String cap = st.nextToken();
			capacity = cap.equals("-") ? 0 : Integer.parseInt(cap.replace("%", ""));
		} catch (NumberFormatException e) {
			return; // the header line
		}
		String mountPoint = st.nextToken("").trim();
		((DiskInfoProcessObject) po).add(
				new FileSystemInfo(device, type, total, used, avail, capacity, mountPoint));
	}
}
