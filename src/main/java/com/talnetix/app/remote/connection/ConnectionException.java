package com.talnetix.app.remote.connection;

/**
 * A recorder could not be reached (for example the dial-up link failed).
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}
