package com.talnetix.os.unix;

import java.util.Map;

import com.talnetix.os.ConfigFileReader;

/** fstab: the line mounted at SMBShareInfo.SMB_MOUNT_POINT, read as "share", "type" and "options". */
public class FstabFileReader extends ConfigFileReader {
	protected void parseLine(String line, Map values) {
		String[] t = line.split("\\s+");
		if (t.length >= 4 && t[1].equals(SMBShareInfo.SMB_MOUNT_POINT)) {
			values.put(SMBShareInfo.SHARE, t[0]);
			values.put("type", t[2]);
			values.put("options", t[3]);
		}
	}
}
