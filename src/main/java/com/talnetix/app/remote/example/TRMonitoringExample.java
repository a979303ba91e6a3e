package com.talnetix.app.remote.example;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.TooManySessionsException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.SimpleLayout;

/**
 * Basic example for demonstrating how to monitor a remote TotalRecall call.
 */
public class TRMonitoringExample {

	/**
	 * Logs on, binds the monitor service, listens on a local UDP endpoint and streams the first
	 * active call until the JVM is shut down.
	 */
	public static void main(String[] args) {
		final String rmIpAddress = System.getProperty("tr.example.server", "192.168.4.115");		// FOR TESTING					 //$NON-NLS-1$
		
		final int rmPort = 10010;
		final String trPassword = "0000";				//$NON-NLS-LM-1$

		
		// Stops log4j from loading its default configuration, so the console appender below is the
		// only output.
		System.setProperty("log4j.defaultInitOverride", "true");	//$NON-NLS-1$	//$NON-NLS-2$
		LogManager.resetConfiguration();
		LogManager.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), 
				"System.out"));	//$NON-NLS-1$

		TRSystemServiceRI trSystemService = null;

		try {
			trSystemService = TRRemoteUtility.getSystemService(rmIpAddress, rmPort);
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(1);
		} 

		SecurityKey securityKey = null;

		try {
			// The password and the user name "example" are fixed; a failed logon ends the process.
			securityKey = trSystemService.logon(trPassword, "example");	//$NON-NLS-1$
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (com.talnetix.base.exception.SecurityException e) {
			e.printStackTrace();
			System.exit(1);
		}

		TRMonitorServiceRI trMonitorService = null;

		try {
			trMonitorService = TRRemoteUtility.getMonitorService(rmIpAddress, rmPort);
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// First, get the destination.
		
		final String localIpAddress = System.getProperty("tr.example.client", "192.168.4.212");		 //$NON-NLS-LM-2$
		final int localPort = 10099;
		
		// This address is sent to the server as the stream destination, so it must be reachable
		// from the server, not just bound locally.
		final InetSocketAddress socketAddress = new InetSocketAddress(localIpAddress, localPort);
		
		// Start the receiver
		
		final StreamPacketReceiver mpr = new StreamPacketReceiver(socketAddress);
		
		mpr.setPacketListener(new TRMonitoringClient());

		try {
			// The receiver starts before monitoring is requested, so the first packets are not
			// lost.
			mpr.startProcessing();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		List activeRecordingList = null;
		
		try {
			activeRecordingList = trMonitorService.getActiveRecordings(securityKey.toString());
		} catch (RemoteException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (com.talnetix.base.exception.SecurityException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);			
		}
		
		// Check to see if there are any calls to monitor
		
		if (activeRecordingList.isEmpty()) {
			System.out.println("No active calls to monitor.");
			
			mpr.stopProcessing();
			
			System.exit(1);
		}
		
		// Only the first active call is monitored.
		Recording rec = (Recording) activeRecordingList.get(0);
		
		try {
			trMonitorService.startRemoteMonitor(securityKey.toString(), rec.getChannelNumber(), socketAddress);
		} catch (RemoteException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (TooManySessionsException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (MonitoringDisabledException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (com.talnetix.base.exception.SecurityException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		}
		
		final Object end = new Object();
		final Thread mainThread = Thread.currentThread();
		
		// The shutdown hook wakes the main thread so it can stop the monitor, and holds the JVM
		// until it has; without it, wait never returns.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				synchronized (end) {
					end.notify();
				}
				try {
					mainThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Wait until shutdown signal has been received.
		
		synchronized (end) {
			try {
				end.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Stop monitoring and cleanup
		
		try {
			// Runs during JVM shutdown, while the hook waits; errors are only printed, since the
			// process is already exiting.
			trMonitorService.stopRemoteMonitor(securityKey.toString(), socketAddress);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (com.talnetix.base.exception.SecurityException e) {
			e.printStackTrace();
		}
		
		mpr.stopProcessing();
	}
}
