package com.talnetix.os;

/** Output of <code>mount -t nfs|cifs</code>: quiet on success; a "mount error" line is a failure. */
public class MountShareParser extends SimpleProcessParser {
	public MountShareParser() {
		setErrorString("mount error");
	}
}
