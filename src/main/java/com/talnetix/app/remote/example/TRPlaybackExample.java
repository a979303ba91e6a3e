/*
 * Plays one recording from the server to a local receiver. It looks up the system service and logs
 * on to get a security key, then looks up the play and database services. Next it starts a packet
 * receiver that feeds a TRPlaybackClient, searches for recordings and prints their file names. It
 * then asks the play service to stream the first recording to the receiver's address. The key's
 * string form goes into every later remote call. Once the receiver is running, every failure path
 * stops it before exiting. After that the program waits for JVM shutdown, then stops playback and
 * the receiver.
 */
package com.talnetix.app.remote.example;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.search.SearchCriteria;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.SimpleLayout;

/**
 * Basic example for demonstrating how to playback a remote TotalRecall call.
 */
public class TRPlaybackExample {

	public static void main(String[] args) {
		// The server address comes from the tr.example.server system property and falls back to a
		// fixed default. rmPort is passed as the registry port to every TRRemoteUtility lookup.
		final String rmIpAddress = System.getProperty("tr.example.server", "192.168.4.115");		// FOR TESTING					 //$NON-NLS-1$
		
		final int rmPort = 10010;
		final String trPassword = "0000";				//$NON-NLS-LM-1$

		
		// Turning off log4j's default initialisation, clearing its configuration and adding a
		// System.out console appender sends library logging to the console.
		System.setProperty("log4j.defaultInitOverride", "true");	//$NON-NLS-1$	//$NON-NLS-2$
		LogManager.resetConfiguration();
		LogManager.getRootLogger().addAppender(new ConsoleAppender(new SimpleLayout(), 
				"System.out"));	//$NON-NLS-1$

		TRSystemServiceRI trSystemService = null;

		try {
			trSystemService = TRRemoteUtility.getSystemService(rmIpAddress, rmPort);
		} catch (RemoteException e) {
			e.printStackTrace();
			// Each setup failure prints its stack trace and exits with status 1, so no later step
			// runs after a failed one.
			System.exit(1);
		} 

		SecurityKey securityKey = null;

		try {
			// Logs on with the fixed PIN and the user name "example". The returned key's string
			// form authorises the search, playback and stop calls below.
			securityKey = trSystemService.logon(trPassword, "example");	//$NON-NLS-1$
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (com.talnetix.base.exception.SecurityException e) {
			e.printStackTrace();
			System.exit(1);
		}

		TRPlayServiceRI trPlayService = null;

		try {
			trPlayService = TRRemoteUtility.getPlayService(rmIpAddress, rmPort);
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		TRDatabaseServiceRI trDatabaseService = null;
		
		try {
			trDatabaseService = TRRemoteUtility.getDatabaseService(rmIpAddress, rmPort);
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(1);
		}

		// First, get the destination.
		
		final String localIpAddress = System.getProperty("tr.example.client", "192.168.4.212");		 //$NON-NLS-LM-2$
		final int localPort = 10099;
		
		// The receiver is bound to this address, and the same address is sent to the play service
		// as the stream destination, so the two stay in step.
		final InetSocketAddress socketAddress = new InetSocketAddress(localIpAddress, localPort);
		
		// Start the receiver
		
		final StreamPacketReceiver mpr = new StreamPacketReceiver(socketAddress);
		
		mpr.setPacketListener(new TRPlaybackClient());

		try {
			// The receiver is started before any recording is requested, so it is already
			// listening when the server begins streaming.
			mpr.startProcessing();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		
		ArrayList recordingList = null;
		
		// At most 10 recordings, with no other filter.
		SearchCriteria searchCriteria = new SearchCriteria(10); 
		
		try {
			recordingList = trDatabaseService.getMatchingRecordings(securityKey.toString(), searchCriteria);
		} catch (RemoteException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (DbBusyException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (DbUnavailableException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (com.talnetix.base.exception.SecurityException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);			
		}
		
		// Check to see if there are any calls to playback
		
		if (recordingList == null || recordingList.isEmpty()) {
			// Finding no recordings is not treated as an error: the receiver is stopped and the
			// program exits with status 0, unlike the failure paths.
			mpr.stopProcessing();
			
			System.out.println("No recordings to play.");

			System.exit(0);
		}
		
		System.out.println("Recordings to play:");
		
		for (int idx = 0; idx < recordingList.size(); idx++) {
			Recording r = (Recording) recordingList.get(idx);
			
			System.out.println(r.getFileName());
		}
		
		// Only the first recording is played; the rest are only listed.
		Recording recordingToPlay = (Recording) recordingList.get(0);
		
		String sessionKey = null;
		
		try {
			// startRemotePlayback returns a session key for this playback. play starts streaming,
			// and the same key is needed later to stop it.
			sessionKey = trPlayService.startRemotePlayback(securityKey.toString(), socketAddress, new String[] {
					recordingToPlay.getFileName() });

			trPlayService.play(securityKey.toString(), sessionKey);
		} catch (RemoteException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (IOException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (TooManySessionsException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		} catch (com.talnetix.base.exception.SecurityException e) {
			mpr.stopProcessing();
			e.printStackTrace();
			System.exit(1);
		}
		
		// end is the monitor shared with the shutdown hook. mainThread lets the hook join this
		// thread, so the JVM waits until the cleanup below has run.
		final Object end = new Object();
		final Thread mainThread = Thread.currentThread();
		
		// The shutdown hook wakes the main thread so it can stop playback, and holds the JVM until
		// it has; without it, wait never returns.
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
				// Blocks until the shutdown hook calls notify, for example when the process is
				// interrupted from the console.
				end.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Stop playback and cleanup
		
		try {
			// Runs during JVM shutdown, while the hook waits; errors are only printed, since the
			// process is already exiting.
			trPlayService.stopRemotePlayback(securityKey.toString(), sessionKey);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (com.talnetix.base.exception.SecurityException e) {
			e.printStackTrace();
		}
		
		// The receiver is stopped last, after the server has been told to stop sending.
		mpr.stopProcessing();
	}
}
