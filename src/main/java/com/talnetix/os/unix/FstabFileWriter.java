package com.talnetix.os.unix;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.talnetix.os.ConfigFileWriter;

/**
 * Copies fstab but its SMB line, which it replaces by the given share (mounted with the
 * credentials file), or drops when the share is null.
 */
public class FstabFileWriter extends ConfigFileWriter {
	private final File fstab;
	private final SMBShareInfo info;

	public FstabFileWriter(File fstab, SMBShareInfo info) {
		this.fstab = fstab;
		this.info = info;
	}

	protected boolean owns(String line) {
		String[] t = line.trim().split("\\s+");
		return !t[0].startsWith("#") && t.length >= 2 && t[1].equals(SMBShareInfo.SMB_MOUNT_POINT);
	}

	protected List newLines() {
		List lines = new ArrayList();
		if (info != null) {
			lines.add(info.getShare() + "\t" + SMBShareInfo.SMB_MOUNT_POINT + "\tcifs\tcredentials="
					+ System.getProperty("credentials.config", "/etc/smbcredentials") + ",rw\t0 0");
		}
		return lines;
	}

	/** The editor writes a new file beside fstab, so the old lines are read from fstab itself. */
	public void write(List oldLines, PrintWriter out) throws IOException {
		super.write(fstab.exists() ? Files.readAllLines(fstab.toPath()) : new ArrayList(), out);
	}
}
