package com.talnetix.os;

/**
 * Parses <code>df &lt;path&gt;</code> without -P: "source 1K-blocks used available use% mountpoint",
 * where a long source name ("//server/share") stands alone and the numbers follow on the next line.
 */
public class NetworkShareInfoParser extends SimpleProcessParser {
	protected ProcessObject createProcessObject() {
		return new NetworkShareProcessObject();
	}

	protected void parseLine(String line, ProcessObject po) {
		NetworkShareProcessObject share = (NetworkShareProcessObject) po;
		if (line.startsWith("Filesystem") || share.getMountPoint() != null) {
			return;
		}
		String joined = share.getOutput().length() == 0 ? line : share.getOutput() + " " + line;
		String[] t = joined.trim().split("\\s+", 6);
		if (t.length < 6) {
			share.setOutput(joined); // a wrapped source name: wait for the numbers
			return;
		}
		try {
			share.set(t[0], Long.parseLong(t[1]), Long.parseLong(t[2]), Long.parseLong(t[3]), t[5]);
		} catch (NumberFormatException e) {
			share.setStatus(-1);
			share.setErrorMessage("cannot read df line: " + joined);
		}
	}
}
