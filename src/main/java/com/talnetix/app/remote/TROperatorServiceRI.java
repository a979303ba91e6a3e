package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the Operator Service; every call needs an ADMIN key.
 */
public interface TROperatorServiceRI extends Remote {

	public void shutdownForUpgrade(String securityKey)
			throws SecurityException, RemoteException;

	public void resetPasswords(String securityKey) throws SecurityException,
			RemoteException;

	public void eraseAllRecordings(String securityKey)
			throws SecurityException, RemoteException;

	public void restoreFactoryDefaults(String securityKey)
			throws SecurityException, RemoteException;

	/** The key comes last here, unlike every other remote call. */
	public void setModel(int modelNumber, String securityKey)
			throws SecurityException, RemoteException;
}
