package com.talnetix.app.remote;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Implements the Agent Service Remote Interface (which declares no method yet).
 */
public class TRAgentServiceImpl extends UnicastRemoteObject implements
		TRAgentServiceRI {

	private static final long serialVersionUID = 1L;

	public TRAgentServiceImpl(int port) throws RemoteException {
		// Exports this object for RMI on the given port.
		super(port);
	}
}
