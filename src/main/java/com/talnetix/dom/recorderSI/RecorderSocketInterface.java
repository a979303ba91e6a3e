/*
 * Relays call and extension events as comma-separated text messages to every connected socket
 * client. A settings listener and the public send methods queue messages in a shared FIFO, guarded
 * by fifoLock. Two threads, started when the singleton is built, do the rest. One accepts clients
 * and wraps each one in a RecorderSocketConnection. The other prunes dead connections, sends each
 * queued message to all live ones and waits on fifoLock when the queue is empty.
 */
package com.talnetix.dom.recorderSI;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RecorderSocketInterface {
	private static Logger logger = Logger
			.getLogger("com.talnetix.dom.recorder");
	/**
	 * Pending message strings, oldest first; producers add under fifoLock and the sender thread
	 * drains from the head.
	 */
	private Vector fifo = new Vector(10);
	private Vector connections = new Vector(10);
	/**
	 * Monitor for the queue's wait/notify handshake; new String yields a distinct object, not the
	 * shared interned literal.
	 */
	private String fifoLock = new String("FIFO_LOCK");
	private static final int MAX_FIFO_LENGTH = 100;
	/**
	 * Built when the class loads, so the settings listener and both threads start on first use of
	 * the class.
	 */
	private static RecorderSocketInterface sInstance = new RecorderSocketInterface();
	private ServerSocket serverSocket = null;

	public static RecorderSocketInterface getInstance() {
		return sInstance;
	}

	private RecorderSocketInterface() {
		EmbeddedDB.getInstance().addListener(new SettingsAdaptor() {
			public void extensionConfigurationChanged() {
				sendExtensionSettingsChanged();
			}
		});

		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptConnections();
			}
		});
		t.setName("RecorderSocketInterface:acceptConnections");
		t.start();

		Thread t1 = new Thread(new Runnable() {
			public void run() {
				sendPendingMessages();
			}
		});
		t1.setName("RecorderSocketInterface:sendPendingMessages");
		t1.start();
	}

	/**
	 * Closing the socket makes the blocked accept() throw SocketException, which acceptConnections
	 * takes as the cue to rebind to the current port.
	 */
	public void changePort() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			System.out.println("closing socket threw exception "
					+ e.getMessage());
		}

	}

	/**
	 * Binds to the port base plus one, e.g. base 5000 gives 5001; an IOException from binding
	 * leaves the loop and ends this thread with no retry.
	 */
	public void acceptConnections() {
		try {
			int port = EmbeddedDB.getInstance().getRemoteManagerSettings()
					.getPortBase() + 1;
			logger.debug("RecorderSocketInterface binding to " + port);
			serverSocket = new ServerSocket(port);
			while (true) {
				Socket s = null;
				try {
					s = serverSocket.accept();
				} catch (SocketException e) {
					port = EmbeddedDB.getInstance().getRemoteManagerSettings()
							.getPortBase() + 1;
					logger.debug("RecorderSocketInterface port changed... binding to "
									+ port);
					serverSocket = new ServerSocket(port);
					continue;
				}
				connections.add(new RecorderSocketConnection(s));
			}
		} catch (IOException e) {
			logger.error("RecorderSocketInterface cannot create Server Socket ",
					e);
		}
	}

	public void sendPendingMessages() {
		while (true) {
			
			// Remove connections that have gone bad
			for (int i = connections.size()-1; i >= 0; --i) {
				RecorderSocketConnection rsc = 
					(RecorderSocketConnection) connections.get(i);
				if (rsc.isDead()) {
					connections.remove(i);
				}
			}
			
			// Each message goes to every live connection, in queue order, before it leaves the
			// queue.
			while (fifo.size() > 0) {
				for (int i = 0; i < connections.size(); ++i) {
					((RecorderSocketConnection) connections.get(i))
							.send((String) fifo.firstElement());
				}
				fifo.remove(fifo.firstElement());
			}

			synchronized (fifoLock) {
				try {
					// The empty check runs under the lock, so a message added after the drain
					// above stops the thread from waiting.
					if (fifo.size() == 0) fifoLock.wait();
				} catch (InterruptedException e2) {
					logger.error("Iterrupted", e2);
				}
			}
		}
	}

	public synchronized void sendStartMessage(Recording rec) {
		synchronized (fifoLock) {
			// The message is dropped when no client is connected or 100 messages are already
			// queued.
			if (connections.size() > 0 && fifo.size() < MAX_FIFO_LENGTH) {
				fifo.add("StartCall," + getRecordingString(rec));
				fifoLock.notifyAll();
			}
		}
	}

	public synchronized void sendUpdateMessage(Recording rec) {
		synchronized (fifoLock) {
			if (connections.size() > 0 && fifo.size() < MAX_FIFO_LENGTH) {
				fifo.add("UpdateCall," + getRecordingString(rec));
				fifoLock.notifyAll();
			}
		}
	}

	public synchronized void sendEndMessage(Recording rec) {
		synchronized (fifoLock) {
			if (connections.size() > 0 && fifo.size() < MAX_FIFO_LENGTH) {
				fifo.add("EndCall," + getRecordingString(rec));
				fifoLock.notifyAll();
			}
		}
	}

	public synchronized void sendExtensionSettingsChanged() {
		synchronized (fifoLock) {
			if (connections.size() > 0 && fifo.size() < MAX_FIFO_LENGTH) {
				fifo.add("ExtensionSettingsChanged");
				fifoLock.notifyAll();
			}
		}
	}

	public synchronized void sendStartRecordCodeForExtensionEntered(
			String extension) {
		synchronized (fifoLock) {
			if (connections.size() > 0 && fifo.size() < MAX_FIFO_LENGTH) {
				fifo.add("StartRecordCodeForExtensionEntered," + extension);
				fifoLock.notifyAll();
			}
		}
	}

	public synchronized void sendStopRecordCodeForExtensionEntered(
			String extension) {
		synchronized (fifoLock) {
			if (connections.size() > 0 && fifo.size() < MAX_FIFO_LENGTH) {
				fifo.add("StopRecordCodeForExtensionEntered," + extension);
				fifoLock.notifyAll();
			}
		}
	}

	/**
	 * Builds 13 comma-separated fields, channel first and the timed-out flag (true/false) last;
	 * null string fields become empty, giving consecutive commas.
	 */
	private String getRecordingString(Recording rec) {
		StringBuffer str = new StringBuffer();
		str.append(rec.getChannelNumber());
		str.append(",");
		str.append(CallDirection.lookup(rec.getCallDirection()));
		str.append(",");

		str.append(rec.getStartDate());
		str.append(",");

		str.append(rec.getStartTime());
		str.append(",");

		str.append(rec.getCallLength());
		str.append(",");

		if (rec.getFromExtension() != null) {
			str.append(rec.getFromExtension());
		}
		str.append(",");

		if (rec.getToExtension() != null) {
			str.append(rec.getToExtension());
		}
		str.append(",");

		str.append(rec.getMapFromCli() == null ? "" : rec.getMapFromCli());
		str.append(",");

		str.append(rec.getMapToCli() == null ? "" : rec.getMapToCli());
		str.append(",");

		str.append(rec.getNotes() == null ? "" : rec.getNotes());
		str.append(",");

		str.append(rec.getRecorderID());
		str.append(",");

		str.append(rec.getAgentName() == null ? "" : rec.getAgentName());
		str.append(",");

		str.append(rec.isTimedOut());
		return str.toString();
	}
}
