package com.talnetix.tech.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;

/**
 * Disk usage of the file system holding a path (a drive such as "C:" or a folder).
 */
public class DiskInfo {

	private DiskInfo() {
	}

	/** Used space in percent (space reserved for root counts as used), or -1 if unknown. */
	public static int percentFull(String drive) {
		try {
			FileStore store = Files.getFileStore(new File(drive).toPath());
			long total = store.getTotalSpace();
			if (total <= 0) {
				return -1;
			}
			return (int) Math.round(100.0 * (total - store.getUsableSpace()) / total);
		} catch (IOException e) {
			return -1;
		}
	}
}
