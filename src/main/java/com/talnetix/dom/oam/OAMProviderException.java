package com.talnetix.dom.oam;

/**
 * An OAM provider cannot start or deliver a notification.
 */
public class OAMProviderException extends Exception {

	private static final long serialVersionUID = 4127309115863390514L;

	public OAMProviderException(String message) {
		super(message);
	}

	public OAMProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}
