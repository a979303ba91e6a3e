package com.talnetix.base.audio;

/**
 * Thrown when the host cannot play monitored or played-back audio.
 */
public class HostMediaDeviceException extends Exception {
	private static final long serialVersionUID = 1L;

	public HostMediaDeviceException(String msg) {
		super(msg);
	}
}
