package com.talnetix.os;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Writes the lines it owns into a config file and keeps all other lines: the new lines take the
 * place of the first owned line (or go at the end), other owned lines are dropped.
 */
public abstract class ConfigFileWriter {
	/** True for an existing line that this writer replaces. */
	protected abstract boolean owns(String line);

	/** The lines this writer puts in the file. */
	protected abstract List newLines();

	public void write(List oldLines, PrintWriter out) throws IOException {
		List lines = newLines();
		boolean written = false;
		for (int i = 0; i < oldLines.size(); i++) {
			String line = (String) oldLines.get(i);
			if (!owns(line)) {
				out.println(line);
			} else if (!written) {
				println(lines, out);
				written = true;
			}
		}
		if (!written) {
			println(lines, out);
		}
	}

	private static void println(List lines, PrintWriter out) {
		for (int i = 0; i < lines.size(); i++) {
			out.println(lines.get(i));
		}
	}

	/** The first word of a line, or "". */
	protected static String firstWord(String line) {
		String[] t = line.trim().split("[\\s=]+", 2);
		return t[0];
	}
}
