/*
 * Runs the recorder application as a separate java process whose data, call, source and host paths
 * all lie in one freshly emptied folder, waits until its RMI services answer, and then calls each
 * remote service as a client would. Calls are made by dropping WAV files into the call-source
 * folder, and tests that need a finished call share the first one through storedCall. Setup logs
 * on as admin, sets the user PIN and logs on as user, and both keys serve all tests. Teardown asks
 * the server to stop through its standard input and checks the marker files it leaves.
 */
package com.talnetix.app.remote;

import static org.junit.Assert.*;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;
import com.talnetix.base.exception.InvalidSettingsException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.tech.util.SimpleStringEncrypter;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the recorder server in its own JVM on loopback (RMI address 127.0.0.1 stored before the
 * first start) and calls every service through a client-side registry lookup.
 */
public class RemoteServicesTest
{
	private static final String HOST = "127.0.0.1";

	/**
	 * Root of everything the server writes; it is deleted and recreated on each run.
	 */
	private static File base;
	private static File data;
	private static File usb;
	private static Process server;
	/**
	 * RMI port; port + 1 is also checked free, for the call-event socket.
	 */
	private static int port;
	private static String adminKey;
	private static String userKey;
	/**
	 * Set once by storedCall and shared by later tests, so only one call is ever made on channel
	 * 1.
	 */
	private static Recording stored;

	@BeforeClass
	public static void startServer() throws Exception
	{
		base = new File(System.getProperty("tr.data", "target/data/"), "server").getAbsoluteFile();
		if (base.exists()) {
			// Reverse path order deletes files before their folders, since File.delete does not
			// remove a folder that still has contents.
			Files.walk(base.toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile()).forEach(File::delete);
		}
		data = new File(base, "data");
		new File(data, "xml").mkdirs();
		new File(base, "source").mkdirs();
		new File(base, "calls").mkdirs();
		port = freePortPair();
		// Written before the first start, so the server comes up on the loopback address with the
		// chosen port.
		XMLEncoder enc = new XMLEncoder(new FileOutputStream(new File(data, "xml/RemoteManagerSettings.xml")));
		enc.writeObject(new RemoteManagerSettings(false, HOST, port, null, 5, 7200));
		enc.close();

		// The child JVM gets the test class path that surefire sets when it runs the tests, and
		// otherwise this JVM's class path.
		List cmd = new ArrayList(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				"-Dtr.data=" + data + "/", "-Dtr.calls=" + new File(base, "calls") + "/",
				"-Dtr.callsource=" + new File(base, "source"),
				"-Djava.security.policy=" + RecorderApp.class.getResource("/recorder.policy"),
				"-Dscripts.dir=" + new File("stubs/scripts").getAbsolutePath()));
		// the host's config files and mount points, all in the server's own folder
		String[] hostPaths = { "dns.config", "ntp.config", "steptickers.config", "network.config",
				"ethernet.config", "clock.config", "credentials.config", "fstab.config", "hosts.config",
				"dvd.mountpoint", "usb.mountpoint", "smb.mountpoint", "archiver.mountpoint", "archiver.image" };
		for (int i = 0; i < hostPaths.length; i++) {
			// Each host file or mount point becomes a system property pointing under base/host.
			cmd.add("-D" + hostPaths[i] + "=" + base + "/host/" + hostPaths[i]);
		}
		usb = new File(base, "host/usb.mountpoint");
		// The USB mount folder must exist for the manual archive test to write into it.
		usb.mkdirs();
		cmd.add("com.talnetix.app.RecorderApp");
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// The merged output goes to server.log, which waitFor names when it times out.
		pb.redirectErrorStream(true).redirectOutput(new File(base, "server.log"));
		server = pb.start();
		// The server counts as up once the SMDR service lookup returns; while it starts, lookups
		// that fail with RemoteException are retried.
		waitFor("the services to be bound", 60000, () -> TRRemoteUtility.getSmdrService(HOST, port) != null);

		// The admin key is needed to change settings, and the user PIN is set through the general
		// settings before the user logs on.
		adminKey = system().logon("0000", "test").toString();
		GeneralSettings gs = config().getGeneralSettings(adminKey);
		gs.setPassword("2222");
		config().setGeneralSettings(adminKey, gs);
		userKey = system().logon("2222", "test").toString();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		try {
			Writer in = new OutputStreamWriter(server.getOutputStream());
			in.write("shutdown false\n");
			in.flush();
			// waitFor returns false if the process is still alive after 30 s.
			assertTrue(server.waitFor(30, TimeUnit.SECONDS));
			assertTrue(new File(data, "POWERDOWN").exists());
			// An orderly stop leaves POWERDOWN behind and removes RUNNING.
			assertFalse(new File(data, "RUNNING").exists());
		} finally {
			// Destroying the process in finally keeps a server that failed to stop from outliving
			// the run.
			server.destroy();
		}
	}

	@Test
	public void logonGivesTheLevelOfThePin() throws Exception
	{
		// Each PIN maps to its own level, and an unknown PIN must throw SecurityException.
		assertEquals(SecurityLevelType.ADMIN.getType(), system().logon("0000", "a").getSecurityLevel().getType());
		assertEquals(SecurityLevelType.USER.getType(), system().logon("2222", "u").getSecurityLevel().getType());
		try {
			system().logon("9999", "x");
			fail("wrong PIN accepted");
		} catch (SecurityException expected) {
		}
	}

	@Test
	public void systemStatusTimeIdAndLog() throws Exception
	{
		assertTrue(new File(data, "RUNNING").exists());
		assertEquals("1", system().getSystemStatus(userKey).getRecorderID());
		assertTrue("started on its own, the recorder is the server version", system().getSystemStatus(userKey).isServerVersion());
		assertEquals(1, system().getRecorderID(userKey));
		// The time string the server returns must end in a zero UTC offset.
		assertTrue(system().getTime(userKey).matches("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d UTC\\+0000"));
		assertFalse(system().getJLogEntries(userKey, 5).isEmpty());
	}

	@Test
	public void settingsAreChangedAndInvalidOnesRefused() throws Exception
	{
		SessionSettings ss = config().getSessionSettings(adminKey);
		// Adding a minute makes the value read back differ from the one stored before.
		long timeout = ss.getIdleTimeout() + 60000;
		ss.setIdleTimeout(timeout);
		config().setSessionSettings(adminKey, ss);
		assertEquals(timeout, config().getSessionSettings(adminKey).getIdleTimeout());

		RemoteManagerSettings rms = config().getRemoteManagerSettings(adminKey);
		// An address that is not on this machine must be refused.
		rms.setIpAddress("192.0.2.1");
		try {
			config().setRemoteManagerSettings(adminKey, rms);
			fail("an address of another machine accepted");
		} catch (InvalidSettingsException expected) {
		}
	}

	@Test
	public void badDateIsRefusedAndTheRecorderGoesOn() throws Exception
	{
		TimeDateSettings tds = config().getTimeDateSettings(adminKey);
		tds.setUseNTP(false);
		tds.setDate("not a date");
		try {
			config().setTimeDateSettings(adminKey, tds);
			fail("a bad date accepted");
		} catch (InvalidSettingsException expected) {
		}
		// A call on channel 3 that is still stored shows that the refused date did not stop
		// recording.
		dropCall(3, 1500);
		waitFor("a call after the refused date", 20000, () -> find(3) != null);
	}

	@Test
	public void userKeyIsRefusedByAdminCall() throws Exception
	{
		try {
			config().getGeneralSettings(userKey);
			fail("USER key accepted");
		} catch (SecurityException expected) {
		}
	}

	@Test
	public void searchFindsTheCallAndTakesNotesAndSql() throws Exception
	{
		Recording rec = storedCall();
		rec.setNotes("checked");
		database().addNote(userKey, rec);
		assertEquals("checked", find(1).getNotes());
		// Raw SQL needs the admin key; the count's type is not known here, so it is read through
		// its string form.
		Object count = database().getSingleResult(adminKey, "SELECT COUNT(*) FROM Recording");
		assertTrue(Integer.parseInt(count.toString()) >= 1);
	}

	@Test
	public void rebuildFailureReachesTheCaller() throws Exception
	{
		storedCall();
		java.sql.Connection lock = java.sql.DriverManager.getConnection("jdbc:sqlite:" + new File(base, "calls/recorder.db"));
		try {
			// An exclusive SQLite transaction held from outside locks the database, so the rebuild
			// must fail and report it as RemoteException rather than return.
			lock.createStatement().execute("BEGIN EXCLUSIVE");
			database().rebuildDatabase(adminKey);
			fail("the rebuild of a locked database returned as done");
		} catch (RemoteException expected) {
		} finally {
			lock.close();
		}
		// With the lock released the rebuild succeeds, and the stored call keeps its database key.
		database().rebuildDatabase(adminKey);
		assertEquals(stored.getDbKey(), find(1).getDbKey());
	}

	@Test
	public void monitorStreamsTheLiveCall() throws Exception
	{
		final TRMonitorServiceRI monitor = TRRemoteUtility.getMonitorService(HOST, port);
		// Six seconds keep the call active while the monitor stream is checked.
		dropCall(2, 6000);
		waitFor("the call on channel 2", 10000, () -> {
			List active = monitor.getActiveRecordings(userKey);
			return active.size() == 1 && ((Recording) active.get(0)).getChannelNumber() == 2;
		});
		assertEquals(2, monitor.getOldestActiveRecording(userKey).getChannelNumber());
		InetSocketAddress address = new InetSocketAddress(HOST, freeUdpPort());
		final AtomicInteger media = new AtomicInteger();
		StreamPacketReceiver receiver = receive(address, media);
		monitor.startRemoteMonitor(userKey, 2, address);
		try {
			// Any single MEDIA packet at the address counts as live audio.
			waitFor("live audio", 5000, () -> media.get() > 0);
		} finally {
			// Stopping in finally frees the stream and the UDP port even if no audio arrived.
			monitor.stopRemoteMonitor(userKey, address);
			receiver.stopProcessing();
		}
	}

	@Test
	public void playStreamsTheStoredRecording() throws Exception
	{
		Recording rec = storedCall();
		TRPlayServiceRI play = TRRemoteUtility.getPlayService(HOST, port);
		InetSocketAddress address = new InetSocketAddress(HOST, freeUdpPort());
		final AtomicInteger media = new AtomicInteger();
		StreamPacketReceiver receiver = receive(address, media);
		// Playback starts from the recording's file name and answers with a session id used by the
		// later calls.
		String session = play.startRemotePlayback(userKey, address, new String[] { rec.getFileName() });
		try {
			// The stored call was made 2000 ms long, so the reported duration must reach 1000.
			assertTrue(play.getOverallDuration(userKey, session) >= 1000);
			play.play(userKey, session);
			waitFor("played audio", 5000, () -> media.get() > 0);
		} finally {
			play.stopRemotePlayback(userKey, session);
			receiver.stopProcessing();
		}
	}

	@Test
	public void manualArchiveReportsItsStatus() throws Exception
	{
		storedCall();
		final TRArchiveServiceRI archive = TRRemoteUtility.getArchiveService(HOST, port);
		final boolean[] started = new boolean[1];
		// startArchive runs on its own thread so that this one can query the status every 200 ms
		// while the archive is in progress.
		Thread t = new Thread(() -> {
			try {
				started[0] = archive.startArchive(userKey, ArchiveCallsType.ALL_CALLS, ArchiveDeviceType.USB,
						false, false, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.start();
		while (t.isAlive()) {
			archive.getArchiveStatus(userKey);
			t.join(200);
		}
		// The last status text serves as the failure message.
		assertTrue(archive.getArchiveStatus(userKey), started[0]);
		// Archiving to USB leaves the archive database under trvr-archive in the USB mount folder.
		assertTrue(new File(usb, "trvr-archive/archDB").exists());
	}

	@Test
	public void resetPasswordsRestoresTheDefaultPins() throws Exception
	{
		TRRemoteUtility.getOperatorService(HOST, port).resetPasswords(adminKey);
		try {
			// After the reset, the user PIN set during setup must be refused.
			system().logon("2222", "u");
			fail("old user PIN accepted");
		} catch (SecurityException expected) {
		} finally {
			// Setting the user PIN back in finally lets later logons with it still work, such as
			// the one in the connection manager test.
			GeneralSettings gs = config().getGeneralSettings(adminKey);
			gs.setPassword("2222");
			config().setGeneralSettings(adminKey, gs);
		}
	}

	@Test
	public void connectionManagerKeepsOneLoggedOnConnectionPerProfile() throws Exception
	{
		// The profile carries the user PIN in encrypted form.
		TRProfile profile = new TRProfile(HOST, SimpleStringEncrypter.getInstance().encrypt("2222"), "ui");
		profile.setRmiPort(port);
		Connection con = ConnectionManager.getConnection(profile);
		assertTrue(con.isConnectionLoggedIn());
		assertTrue(con.isUserLogon());
		// A second request for the same profile returns the same connection.
		assertSame(con, ConnectionManager.getConnection(profile));

		TRProfile dialup = new TRProfile(HOST, profile.getPin(), "ui");
		dialup.setRmiPort(port);
		dialup.setDialup(true);
		try {
			// A dial-up profile needs a modem, so this request must throw ConnectionException.
			ConnectionManager.getConnection(dialup);
			fail("dialled without a modem");
		} catch (ConnectionException expected) {
		}
	}

	// helpers

	private static TRSystemServiceRI system() throws RemoteException
	{
		return TRRemoteUtility.getSystemService(HOST, port);
	}

	private static TRConfigurationServiceRI config() throws RemoteException
	{
		return TRRemoteUtility.getConfigurationService(HOST, port);
	}

	private static TRDatabaseServiceRI database() throws RemoteException
	{
		return TRRemoteUtility.getDatabaseService(HOST, port);
	}

	/** The first call of the test run, on channel 1, once it is stored. */
	private static synchronized Recording storedCall() throws Exception
	{
		// A synchronized lazy start: the first caller drops the call and waits up to 20 s until a
		// search finds it.
		if (stored == null) {
			dropCall(1, 2000);
			waitFor("the stored call", 20000, () -> find(1) != null);
			stored = find(1);
		}
		return stored;
	}

	private static Recording find(int channel) throws Exception
	{
		// Returns the first listed recording on the channel, or null when none is listed yet.
		List list = database().getMatchingRecordings(userKey, new SearchCriteria(10));
		for (int i = 0; i < list.size(); i++) {
			Recording rec = (Recording) list.get(i);
			if (rec.getChannelNumber() == channel) {
				return rec;
			}
		}
		return null;
	}

	/** A call of a 440 Hz tone for the telephony stand-in, from extension 201 to 202. */
	private static void dropCall(int channel, int millis) throws Exception
	{
		// 8000 samples a second at 2 bytes each make 16 bytes per millisecond, so 2000 ms gives
		// 32000 bytes, or 16000 samples.
		byte[] pcm = new byte[millis * 16];
		for (int i = 0; i < pcm.length / 2; i++) {
			// A 440 Hz sine at amplitude 8000 out of the 16-bit range of 32767, sampled at 8 kHz.
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
			// The low byte comes first, to match the little-endian format declared below.
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		File tmp = new File(base, channel + ".tmp");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, tmp);
		// The file is written under a temporary name and then renamed in, so the server never
		// picks up a half-written file; the final name holds the channel and the two extensions.
		assertTrue(tmp.renameTo(new File(base, "source/" + channel + "_201_202.wav")));
	}

	/** Counts the media packets that arrive at the address. */
	private static StreamPacketReceiver receive(InetSocketAddress address, final AtomicInteger media)
			throws Exception
	{
		StreamPacketReceiver receiver = new StreamPacketReceiver(address);
		receiver.setPacketListener(new StreamPacketListener() {
			public void handlePacket(StreamPacket packet)
			{
				if (packet.getPacketType() == StreamPacket.MEDIA) {
					media.incrementAndGet();
				}
			}
		});
		receiver.startProcessing();
		return receiver;
	}

	private static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception
	{
		// Polls every 200 ms until the deadline; a RemoteException counts as not yet, and any
		// other exception ends the wait.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (RemoteException e) {
				// the registry is not up yet
			}
			// The condition is tried before the deadline is checked, so even a zero wait makes one
			// attempt.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; see " + new File(base, "server.log"));
			}
			Thread.sleep(200);
		}
	}

	/** A free port whose successor (the call-event socket) is free too. */
	private static int freePortPair() throws Exception
	{
		while (true) {
			int p;
			// Port 0 lets the system pick a free port, and the socket closes again at once.
			try (ServerSocket s = new ServerSocket(0)) {
				p = s.getLocalPort();
			}
			// Binding p + 1 briefly proves that it is free; if it is taken, a new p is tried.
			try (ServerSocket s = new ServerSocket(p + 1)) {
				return p;
			} catch (Exception e) {
				// try another
			}
		}
	}

	private static int freeUdpPort() throws Exception
	{
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}
}
