/*
 * Builds RMI registry URLs of the form //host:port/name for each remote service and looks those
 * services up on the client side. Each public URL getter pairs one fixed binding name with the
 * host and port through getUrl. Each service getter passes that URL to lookup and casts the
 * returned stub to the matching remote interface, so binding and lookup share one naming rule. A
 * malformed URL, like an unbound name, is logged and comes back as null, so callers must check for
 * null before calling the service.
 */
package com.talnetix.app.remote;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Names under which the server binds its remote services, and the client-side lookups. A service
 * that is not bound gives null; an unreachable registry gives RemoteException.
 */
public class TRRemoteUtility {

	private static Logger logger = Logger.getLogger("com.talnetix.app.remote");

	private static String getUrl(String host, int port, String name) {
		return "//" + host + ":" + port + "/" + name;
	}

	/**
	 * Naming.lookup parses the URL, asks that registry for the name and returns the bound stub.
	 * NotBoundException logs a warning and MalformedURLException logs an error, and both fall
	 * through to return null, so the result alone cannot tell the two cases apart.
	 */
	private static Remote lookup(String url) throws RemoteException {
		try {
			return Naming.lookup(url);
		} catch (NotBoundException e) {
			logger.warn("Service not bound: " + url);
		} catch (MalformedURLException e) {
			logger.error("Bad service URL: " + url);
		}
		return null;
	}

	/**
	 * These names must equal the ones the server binds under; a different spelling makes every
	 * lookup of that service return null.
	 */
	public static String getSystemServiceUrl(String host, int port) {
		return getUrl(host, port, "TRSystemService");
	}

	public static String getOperatorServiceUrl(String host, int port) {
		return getUrl(host, port, "TROperatorService");
	}

	public static String getManualCallControlServiceUrl(String host, int port) {
		return getUrl(host, port, "TRManualCallControlService");
	}

	public static String getMonitorServiceUrl(String host, int port) {
		return getUrl(host, port, "TRMonitorService");
	}

	public static String getPlayServiceUrl(String host, int port) {
		return getUrl(host, port, "TRPlayService");
	}

	public static String getArchiveServiceUrl(String host, int port) {
		return getUrl(host, port, "TRArchiveService");
	}

	public static String getDatabaseServiceUrl(String host, int port) {
		return getUrl(host, port, "TRDatabaseService");
	}

	public static String getConfigurationServiceUrl(String host, int port) {
		return getUrl(host, port, "TRConfigurationService");
	}

	public static String getAgentServiceUrl(String host, int port) {
		return getUrl(host, port, "TRAgentService");
	}

	public static String getSmdrServiceUrl(String host, int port) {
		return getUrl(host, port, "TRSmdrService");
	}

	public static TRSystemServiceRI getSystemService(String host, int port)
			throws RemoteException {
		// The cast throws ClassCastException if the object bound under the name does not implement
		// the interface, while a null from lookup passes through the cast unchanged.
		return (TRSystemServiceRI) lookup(getSystemServiceUrl(host, port));
	}

	public static TROperatorServiceRI getOperatorService(String host, int port)
			throws RemoteException {
		return (TROperatorServiceRI) lookup(getOperatorServiceUrl(host, port));
	}

	public static TRManualCallControlServiceRI getManualCallControlService(String host, int port)
			throws RemoteException {
		return (TRManualCallControlServiceRI) lookup(getManualCallControlServiceUrl(host, port));
	}

	public static TRMonitorServiceRI getMonitorService(String host, int port)
			throws RemoteException {
		return (TRMonitorServiceRI) lookup(getMonitorServiceUrl(host, port));
	}

	public static TRPlayServiceRI getPlayService(String host, int port)
			throws RemoteException {
		return (TRPlayServiceRI) lookup(getPlayServiceUrl(host, port));
	}

	public static TRArchiveServiceRI getArchiveService(String host, int port)
			throws RemoteException {
		return (TRArchiveServiceRI) lookup(getArchiveServiceUrl(host, port));
	}

	public static TRDatabaseServiceRI getDatabaseService(String host, int port)
			throws RemoteException {
		return (TRDatabaseServiceRI) lookup(getDatabaseServiceUrl(host, port));
	}

	public static TRConfigurationServiceRI getConfigurationService(String host, int port)
			throws RemoteException {
		return (TRConfigurationServiceRI) lookup(getConfigurationServiceUrl(host, port));
	}

	public static TRAgentServiceRI getAgentService(String host, int port)
			throws RemoteException {
		return (TRAgentServiceRI) lookup(getAgentServiceUrl(host, port));
	}

	public static TRSmdrServiceRI getSmdrService(String host, int port)
			throws RemoteException {
		return (TRSmdrServiceRI) lookup(getSmdrServiceUrl(host, port));
	}
}
