package com.talnetix.os;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Writes KEY=value lines for the keys put in <code>values</code>; a null value removes its key. */
public abstract class KeyValueFileWriter extends ConfigFileWriter {
	protected final Map values = new LinkedHashMap();

	protected boolean owns(String line) {
		return !line.trim().startsWith("#") && line.indexOf('=') > 0 && values.containsKey(firstWord(line));
	}

	protected List newLines() {
		List lines = new ArrayList();
		for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() != null) {
				lines.add(e.getKey() + "=" + e.getValue());
			}
		}
		return lines;
	}
}
