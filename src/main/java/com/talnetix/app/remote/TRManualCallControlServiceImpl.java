package com.talnetix.app.remote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implements the Manual Call Control Service Remote Interface (which declares no method yet).
 */
public class TRManualCallControlServiceImpl extends UnicastRemoteObject implements
		TRManualCallControlServiceRI {

	private static final long serialVersionUID = 1L;

	public TRManualCallControlServiceImpl(int port) throws RemoteException {
		// Exports this object for RMI on the given port.
		super(port);
	}
}
