package com.talnetix.os;

/** Keeps the whole stdout as the output string (lines joined with '\n', no trailing newline). */
public class SingleStringParser extends SimpleProcessParser {
	protected void parseLine(String line, ProcessObject po) {
		po.appendOutputLine(line);
	}
}
