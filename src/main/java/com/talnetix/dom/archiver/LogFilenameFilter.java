package com.talnetix.dom.archiver;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the system log files (systemLogJ, systemLogC, their rolled copies and the archived
 * copies that ArchiveDevice.archiveLogs names after them).
 */
public class LogFilenameFilter implements FilenameFilter
{
	public static final String PREFIX = "systemLog";

	public boolean accept(File dir, String name)
	{
		return name.startsWith(PREFIX) && new File(dir, name).isFile();
	}
}
