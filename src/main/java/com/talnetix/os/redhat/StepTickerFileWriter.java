package com.talnetix.os.redhat;

import java.util.List;

import com.talnetix.os.ConfigFileWriter;

/** /etc/ntp/step-tickers: one host a line; comment lines are kept. */
public class StepTickerFileWriter extends ConfigFileWriter {
	private final List servers;

	public StepTickerFileWriter(List servers) {
		this.servers = servers;
	}

	protected boolean owns(String line) {
		return !line.trim().startsWith("#");
	}

	protected List newLines() {
		return servers;
	}
}
