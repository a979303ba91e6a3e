package com.talnetix.os.redhat;

import java.util.Map;

import com.talnetix.os.ConfigFileReader;

/** zone.tab: "country-code coordinates TZ [comment]" lines, read as TZ to comment ("" when none). */
public class ZonetabFileReader extends ConfigFileReader {
	protected void parseLine(String line, Map values) {
		String[] t = line.split("\t");
		if (t.length >= 3) {
			values.put(t[2].trim(), t.length > 3 ? t[3].trim() : "");
		}
	}
}
