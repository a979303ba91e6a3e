package com.talnetix.app.remote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implements the SMDR Service Remote Interface (which declares no method yet).
 */
public class TRSmdrServiceImpl extends UnicastRemoteObject implements
		TRSmdrServiceRI {

	private static final long serialVersionUID = 1L;

	public TRSmdrServiceImpl(int port) throws RemoteException {
		// Exports this object for RMI on the given port.
		super(port);
	}
}
