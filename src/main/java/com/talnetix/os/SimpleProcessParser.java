package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Reads a command's stdout line by line. A line holding the error string (e.g. "FAILED" printed by
 * ifup or an init.d script) marks the run as failed. One instance may be shared by threads: the
 * state of a run lives only in the ProcessObject it returns.
 */
public class SimpleProcessParser {
	private static Logger _log = Logger.getLogger("com.talnetix.os");
	private volatile String errorString;

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getErrorString() {
		return errorString;
	}

	/** The result type of this parser; ProcessManager also uses it when the command cannot run. */
	protected ProcessObject createProcessObject() {
		return new ProcessObject();
	}

	public ProcessObject parseInputStream(InputStream in) throws IOException {
		ProcessObject po = createProcessObject();
		String error = errorString;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			if (error != null && po.getStatus() == 0 && line.indexOf(error) >= 0) {
				po.setStatus(-1);
				po.setErrorMessage(line.trim());
			}
			parseLine(line, po);
		}
		return po;
	}

	/** Handles one stdout line; the default only logs it. */
	protected void parseLine(String line, ProcessObject po) {
		_log.debug(line);
	}
}
