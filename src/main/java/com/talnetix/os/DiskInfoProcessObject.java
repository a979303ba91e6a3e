package com.talnetix.os;

import java.util.ArrayList;
import java.util.List;

/** The file systems listed by <code>df -P -T</code>. */
public class DiskInfoProcessObject extends ProcessObject {
	private final List fileSystemInfos = new ArrayList();

	/** A list of <code>FileSystemInfo</code>. */
	public List getFileSystemInfos() {
		return fileSystemInfos;
	}

	void add(FileSystemInfo info) {
		fileSystemInfos.add(info);
	}
}
