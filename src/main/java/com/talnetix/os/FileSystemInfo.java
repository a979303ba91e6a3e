package com.talnetix.os;

import java.io.Serializable;

/** One file system row of <code>df -P -T</code> (sizes in 1024-byte blocks). */
public class FileSystemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String device;
	private final String type;
	private final long totalKB;
	private final long usedKB;
	private final long availableKB;
	private final int capacity;
	private final String mountPoint;

	public FileSystemInfo(String device, String type, long totalKB, long usedKB, long availableKB,
			int capacity, String mountPoint) {
		this.device = device;
		this.type = type;
		this.totalKB = totalKB;
		this.usedKB = usedKB;
		this.availableKB = availableKB;
		this.capacity = capacity;
		this.mountPoint = mountPoint;
	}

	public String getDevice() {
		return device;
	}

	public String getType() {
		return type;
	}

	public long getTotalKB() {
		return totalKB;
	}

	public long getUsedKB() {
		return usedKB;
	}

	public long getAvailableKB() {
		return availableKB;
	}

	/** Percent used, as df prints it. */
	public int getCapacity() {
		return capacity;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	/** False for a network file system (SMB/CIFS, NFS). */
	public boolean isLocal() {
		if (type.equals("cifs") || type.equals("smbfs") || type.startsWith("nfs")) {
			return false;
		}
		return !device.startsWith("//") && device.indexOf(":/") < 0;
	}

	public String toString() {
		return device + " " + type + " " + totalKB + " " + usedKB + " " + availableKB + " "
				+ capacity + "% " + mountPoint;
	}
}
