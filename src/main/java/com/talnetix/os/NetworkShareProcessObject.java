package com.talnetix.os;

/** The share mounted at a path, from <code>df &lt;path&gt;</code> (sizes in KB). */
public class NetworkShareProcessObject extends ProcessObject {
	private String source;
	private long sizeKB;
	private long usedKB;
	private long availableKB;
	private String mountPoint;

	public String getSource() {
		return source;
	}

	public long getSizeKB() {
		return sizeKB;
	}

	public long getUsedKB() {
		return usedKB;
	}

	public long getAvailableKB() {
		return availableKB;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	void set(String source, long sizeKB, long usedKB, long availableKB, String mountPoint) {
		this.source = source;
		this.sizeKB = sizeKB;
		this.usedKB = usedKB;
		this.availableKB = availableKB;
		this.mountPoint = mountPoint;
	}

	public String toString() {
		return source + " " + sizeKB + " " + usedKB + " " + availableKB + " " + mountPoint;
	}
}
