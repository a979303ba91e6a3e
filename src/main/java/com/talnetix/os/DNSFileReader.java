package com.talnetix.os;

import java.util.Map;

/** resolv.conf: "keyword value..." lines; a repeated keyword (nameserver) joins its values with a space. */
public class DNSFileReader extends ConfigFileReader {
	protected void parseLine(String line, Map values) {
		String[] t = line.split("\\s+", 2);
		if (t.length == 2) {
			String old = (String) values.get(t[0]);
			values.put(t[0], old == null ? t[1].trim() : old + " " + t[1].trim());
		}
	}
}
