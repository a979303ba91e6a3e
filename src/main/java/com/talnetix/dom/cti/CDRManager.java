/*
 * Collects SMDR lines on one daemon thread per settings generation and writes the number each line
 * carries into the matching recording. restart raises the generation, closes the registered
 * connection, interrupts the old thread and starts a new one when collection is enabled. Each
 * thread loops only while its generation is current, so an old thread ends when its socket is
 * closed or its sleep is interrupted. open registers every socket under the same lock as restart.
 * handleLine parses a line into an extension (field 0) and a number (field 1), takes the latest
 * cached recording of that extension and writes the number into its mapped CLI, in both the
 * database row and the file header.
 */
package com.talnetix.dom.cti;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Collects the PBX's SMDR lines as SMDRCollectorSettings say (listening on the address and
 * port in TCP server mode, connecting to the PBX in TCP client mode), parses each with
 * CDRStringProcessor and puts the other party's number of the matching recording of the cache
 * into its mapped CLI (database row and file header). A settings change restarts collection.
 */
public class CDRManager {

	/**
	 * The pause after a failed or closed connection, and also the client connect timeout.
	 */
	private static final long RETRY_MS = 10 * 1000L;
	private static final String USER = "SMDR";

	private static Logger logger = Logger.getLogger("com.talnetix.dom.cti");
	private static CDRManager instance = null;

	private final CDRCache cache = new CDRCache();
	/**
	 * Raised under the lock in restart and read without it by the collector threads.
	 */
	private volatile int generation = 0;
	private Thread collector = null;
	/**
	 * The current collector's socket or server socket, so that restart can close it.
	 */
	private java.io.Closeable connection = null;

	/**
	 * The first call registers the settings listener and starts collection.
	 */
	public static synchronized CDRManager getInstance() {
		if (instance == null) {
			instance = new CDRManager();
		}
		return instance;
	}

	private CDRManager() {
		EmbeddedDB.getInstance().addListener(new SettingsAdaptor() {
			public void cdrSettingsChanged() {
				restart();
			}
		});
		restart();
	}

	public CDRCache getCache() {
		return cache;
	}

	synchronized void restart() {
		// The new thread keeps this value; any later restart makes it stale and stops that
		// thread's loop.
		final int gen = ++generation;
		// Closing the socket ends a blocked accept, connect or read in the old thread with an
		// IOException.
		close(connection);
		if (collector != null) {
			collector.interrupt();
			collector = null;
		}
		// Read once and kept by the thread; a change of the CDR settings reaches the collector
		// only through restart.
		final SMDRCollectorSettings settings = EmbeddedDB.getInstance().getCDRSettings();
		if (settings.isEnabled()) {
			collector = new Thread("SMDRCollector") {
				public void run() {
					collect(settings, gen);
				}
			};
			collector.setDaemon(true);
			collector.start();
		}
	}

	private void collect(SMDRCollectorSettings s, int gen) {
		// Any type other than TCP server is collected as a TCP client.
		boolean server = s.getCollectorType() == SMDRCollectorType.TCP_SERVER.getType();
		while (gen == generation) {
			try {
				if (server) {
					ServerSocket ss = new ServerSocket(s.getPort(), 1, InetAddress.getByName(s.getAddress()));
					if (!open(ss, gen)) {
						return;
					}
					// In server mode connections are read one after another; the next accept waits
					// until the current one closes.
					while (gen == generation) {
						read(ss.accept());
					}
				} else {
					Socket socket = new Socket();
					// The socket is registered before connect, so that a restart can end a connect
					// that is still waiting.
					if (!open(socket, gen)) {
						return;
					}
					socket.connect(new InetSocketAddress(s.getAddress(), s.getPort()), (int) RETRY_MS);
					read(socket);
				}
			} catch (IOException e) {
				// Errors after a restart come from its closing the socket and are not logged.
				if (gen == generation) {
					logger.warn("SMDR collection from " + s.getAddress() + ":" + s.getPort() + " failed: " + e);
				}
			}
			try {
				Thread.sleep(RETRY_MS);
			} catch (InterruptedException e) {
				// An interrupt from restart ends the thread.
				return;
			}
		}
	}

	/** Makes c the connection a restart closes; false (and c closed) when restarted already. */
	private synchronized boolean open(java.io.Closeable c, int gen) {
		// Checking and registering under restart's lock means a socket opened after a restart is
		// closed at once instead of being left open.
		if (gen != generation) {
			close(c);
			return false;
		}
		close(connection);
		connection = c;
		return true;
	}

	private void read(Socket socket) throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
				StandardCharsets.ISO_8859_1))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				handleLine(line);
			}
		} finally {
			socket.close();
		}
	}

	void handleLine(String line) {
		String[] fields = CDRStringProcessor.getInstance().process(line);
		// An unparsed line or an extension with no cached recording is dropped; take removes the
		// match, so a second line for the same extension matches an older recording.
		Recording rec = fields == null ? null : cache.take(fields[0]);
		if (rec == null) {
			logger.debug("SMDR line matches no recording: " + line);
			return;
		}
		// The number goes to the from side for an incoming call, or for a call of neither
		// direction whose to extension is the line's; an outgoing call always gets mapToCli.
		boolean fromOther = rec.getCallDirection() == CallDirection.INCOMING.getType()
				|| (rec.getCallDirection() != CallDirection.OUTGOING.getType() && fields[0].equals(rec.getToExtension()));
		try {
			DBManager.getMainDB().getRecordingTable().updateColumn(USER, rec.getDbKey(),
					fromOther ? "mapFromCli" : "mapToCli", fields[1]);
			try (RandomAccessFile file = new RandomAccessFile(rec.getFileName(), "rw")) {
				Recording header = new FileHeader().readRecording(file);
				if (fromOther) {
					header.setMapFromCli(fields[1]);
				} else {
					header.setMapToCli(fields[1]);
				}
				new FileHeader().writeRecording(header, file);
			}
			logger.info("SMDR number " + fields[1] + " set on recording " + rec.getDbKey());
		} catch (Exception e) {
			// On any failure the line is dropped, and the recording, already taken from the cache,
			// is not matched again.
			logger.error("Cannot set SMDR number on " + rec, e);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// closing only
		}
	}
}
