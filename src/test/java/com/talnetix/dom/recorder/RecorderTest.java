/*
 * makeCall() runs one call through the recorder before any test: it points the call source at a
 * folder, sets loopback remote settings with a one-session limit, starts providers and the
 * recorder with a listener that logs events, connects to the call-event socket, starts live
 * monitoring of channel 1, then drops a WAV and reads socket lines until EndCall. Tests check the
 * stored file, row, event order, socket lines and monitor packets captured in static fields, play
 * the stored recording back, and feed a partial-call recording with DTMF keys. tearDown() restores
 * the session limit and extension settings and stops monitoring and providers.
 */
package com.talnetix.dom.recorder;

import static org.junit.Assert.*;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.player.PlaybackClientManager;
import com.talnetix.dom.recorderSI.RecorderSocketAdapter;
import com.talnetix.dom.recorderSI.RecorderSocketInterface;
import com.talnetix.dom.telephony.TelephonyProviderManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One stand-in call (0.5 s WAV on channel 1) through the whole engine: recording file, database
 * row, listener events, call-event socket, live monitoring; then playback of what was stored.
 */
public class RecorderTest
{
	/**
	 * Wrapped with Collections.synchronizedList so adds from callbacks and reads from tests go
	 * through one lock.
	 */
	static List events = Collections.synchronizedList(new ArrayList());
	static List monitorPackets = Collections.synchronizedList(new ArrayList());
	static List lines = new ArrayList();
	/**
	 * Snapshot of the events after the first call, kept because the partial-call test clears
	 * events.
	 */
	static String firstCallEvents;
	/**
	 * Set by the listener's recordingStored; reset by the partial-call test.
	 */
	static Recording stored;
	static Recording firstStored;
	static File source;
	static int maxSessions;
	static InetSocketAddress monitorAddress;
	static StreamPacketReceiver monitorReceiver;

	static class Packets implements StreamPacketListener
	{
		List list;

		Packets(List list)
		{
			this.list = list;
		}

		public void handlePacket(StreamPacket packet)
		{
			list.add(packet);
		}
	}

	static int freePort() throws Exception
	{
		try (DatagramSocket s = new DatagramSocket(0))
		{
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void makeCall() throws Exception
	{
		source = new File(System.getProperty("tr.data", "target/data/"), "callsource");
		source.mkdirs();
		System.setProperty("tr.callsource", source.getPath());
		RemoteManagerSettings rms = EmbeddedDB.getInstance().getRemoteManagerSettings();
		rms.setIpAddress("127.0.0.1");
		int base;
		try (ServerSocket s = new ServerSocket(0))
		{
			// One below a free port, so the call-event socket at base + 1 lands on that port.
			base = s.getLocalPort() - 1;
		}
		rms.setPortBase(base);
		maxSessions = rms.getMaxRemoteSessions();
		// The old limit is saved for tearDown; a limit of one makes the second monitor request in
		// monitorGetsLiveCallAndRefusesPastLimit fail.
		rms.setMaxRemoteSessions(1);
		EmbeddedDB.getInstance().setRemoteManagerSettings(rms);

		TelephonyProviderManager.getInstance().initialiseProviders();
		Recorder.getInstance().addListener(new RecorderSocketAdapter());
		Recorder.getInstance().addListener(new RecorderListener()
		{
			public void recordingStarted(Recording rec) { events.add("started"); }
			public void recordingUpdated(Recording rec) { events.add("updated"); }
			public void recordingStored(Recording rec) { events.add("stored"); stored = rec; }
			public void recordingEnded(Recording rec) { events.add("ended"); }
			public void startRecordCodeForExtension(String ext) { events.add("start " + ext); }
			public void stopRecordCodeForExtension(String ext) { events.add("stop " + ext); }
		});
		RecorderStartMgr.getInstance().startRecorder();
		// As RecorderApp does on a settings change, in case an earlier test bound the old port.
		RecorderSocketInterface.getInstance().changePort();
		Socket client = null;
		// Retries the connect every 100 ms, failing after 50 refusals.
		for (int i = 0; client == null; i++)
		{
			try
			{
				client = new Socket("127.0.0.1", base + 1);
			}
			catch (java.net.ConnectException e)
			{
				assertTrue("call-event socket not listening", i < 50);
				Thread.sleep(100);
			}
		}
		// Reads give up after five seconds instead of blocking forever.
		client.setSoTimeout(5000);
		Thread.sleep(500);

		// Monitoring starts before the WAV appears, which the check for all 8000 bytes of the call
		// relies on.
		monitorAddress = new InetSocketAddress("127.0.0.1", freePort());
		monitorReceiver = new StreamPacketReceiver(monitorAddress);
		monitorReceiver.setPacketListener(new Packets(monitorPackets));
		monitorReceiver.startProcessing();
		MonitorClientManager.getInstance().startRemoteMonitor(1, monitorAddress);

		// The name carries channel 1 and extensions 7201 and 7305, which the header and EndCall
		// line are checked against; 0.5 s at 8 kHz is 4000 samples, or 8000 bytes.
		writeWav(new File(source, "1_7201_7305_in.wav"), tone(0.5));
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		for (String line; (line = in.readLine()) != null;)
		{
			lines.add(line);
			// Stops at the EndCall line rather than waiting for the socket to close.
			if (line.startsWith("EndCall"))
			{
				break;
			}
		}
		client.close();
		// Gives the remaining listener events time to arrive before the snapshot is taken.
		Thread.sleep(200);
		firstCallEvents = events.toString();
		firstStored = stored;
	}

	@AfterClass
	public static void tearDown()
	{
		RemoteManagerSettings rms = EmbeddedDB.getInstance().getRemoteManagerSettings();
		rms.setMaxRemoteSessions(maxSessions);
		EmbeddedDB.getInstance().setRemoteManagerSettings(rms);
		EmbeddedDB.getInstance().setExtensionConfiguration(new ExtensionConfiguration());
		monitorReceiver.stopProcessing();
		MonitorClientManager.getInstance().stopRemoteMonitor(monitorAddress);
		TelephonyProviderManager.getInstance().shutdownProviders();
	}

	/** Samples of two tones added (hz2 0 for one), then as long a pause. */
	static short[] tone(double seconds, int hz1, int hz2, double pause)
	{
		// The array covers tone plus pause, but the loop fills only the tone, leaving the pause at
		// 0; with hz2 = 0 the second sine is 0, so tone(0.5) is 4000 samples of one 440 Hz sine.
		short[] s = new short[(int) (8000 * (seconds + pause))];
		for (int i = 0; i < 8000 * seconds; i++)
		{
			// Each sine is scaled by 6000, so two summed stay within plus or minus 12000, inside
			// the short range.
			s[i] = (short) (6000 * (Math.sin(2 * Math.PI * hz1 * i / 8000.0) + Math.sin(2 * Math.PI * hz2 * i / 8000.0)));
		}
		return s;
	}

	static short[] tone(double seconds)
	{
		return tone(seconds, 440, 0, 0);
	}

	/** Writes the samples under another name first so the provider never sees half a file. */
	static void writeWav(File file, short[]... parts) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int p = 0; p < parts.length; p++)
		{
			for (int i = 0; i < parts[p].length; i++)
			{
				// ByteArrayOutputStream.write keeps the low 8 bits, so this writes the low byte
				// and then the high byte, little-endian as the format below declares.
				bytes.write(parts[p][i]);
				bytes.write(parts[p][i] >> 8);
			}
		}
		byte[] pcm = bytes.toByteArray();
		// Frame count: one frame is two bytes of mono 16-bit audio.
		int n = pcm.length / 2;
		AudioFormat f = new AudioFormat(8000, 16, 1, true, false);
		File tmp = new File(file.getPath() + ".part");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), f, n), AudioFileFormat.Type.WAVE, tmp);
		// renameTo reports failure only by returning false, so the result is asserted.
		assertTrue(tmp.renameTo(file));
	}

	@Test
	public void callBecomesRecordingFileRowAndEvents() throws Exception
	{
		assertEquals("[started, updated, stored, ended]", firstCallEvents);
		assertTrue(firstStored.getFileName().endsWith(".TRC"));
		try (RandomAccessFile f = new RandomAccessFile(firstStored.getFileName(), "r"))
		{
			Recording header = new FileHeader().readRecording(f);
			assertEquals(1, header.getChannelNumber());
			assertEquals("7201", header.getFromExtension());
			assertEquals("7305", header.getToExtension());
			assertEquals("PCM", header.getCodec());
			assertEquals(firstStored.getDbKey(), header.getDbKey());
			// The audio after the header is exactly the 8000 bytes of the 0.5 s WAV.
			assertEquals(8000, f.length() - f.getFilePointer());
		}
		SearchCriteria sc = new SearchCriteria(10);
		sc.setExtension("7305");
		List found = DBManager.getMainDB().getRecordingTable().getMatchingRecordings("test", sc);
		assertEquals(1, found.size());
		assertEquals(firstStored.getDbKey(), ((Recording) found.get(0)).getDbKey());
		assertEquals(firstStored.getFileName(), ((Recording) found.get(0)).getFileName());
	}

	@Test
	public void socketClientGetsStartAndEndLines()
	{
		assertTrue(lines.toString(), ((String) lines.get(0)).startsWith("StartCall,1,"));
		String end = (String) lines.get(lines.size() - 1);
		assertTrue(end, end.startsWith("EndCall,1,") && end.contains(",7201,7305,"));
	}

	@Test
	public void monitorGetsLiveCallAndRefusesPastLimit() throws Exception
	{
		StreamControlPacket first = (StreamControlPacket) monitorPackets.get(0);
		assertEquals(StreamControlPacket.START, first.getStreamAction());
		assertEquals("PCM", first.getCodecName());
		StreamControlPacket last = (StreamControlPacket) monitorPackets.get(monitorPackets.size() - 1);
		assertEquals(StreamControlPacket.STOP, last.getStreamAction());
		int bytes = 0;
		// Packets between the START and STOP control packets are media packets whose samples add
		// up to the call's 8000 bytes.
		for (int i = 1; i < monitorPackets.size() - 1; i++)
		{
			bytes += ((StreamMediaPacket) monitorPackets.get(i)).getMediaSamples().length;
		}
		assertEquals(8000, bytes);
		try
		{
			MonitorClientManager.getInstance().startRemoteMonitor(1, new InetSocketAddress("127.0.0.1", freePort()));
			fail("second monitor session accepted past the limit of 1");
		}
		catch (TooManySessionsException expected)
		{
		}
		// Precondition for the next check: channel 4 has no telephony provider.
		assertNull(TelephonyProviderManager.getInstance().getProvider(4));
		try
		{
			MonitorClientManager.getInstance().startRemoteMonitor(4, monitorAddress);
			fail("channel without provider accepted");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void playbackStreamsStoredRecordingAndEnds() throws Exception
	{
		List packets = Collections.synchronizedList(new ArrayList());
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", freePort());
		StreamPacketReceiver receiver = new StreamPacketReceiver(address);
		receiver.setPacketListener(new Packets(packets));
		receiver.startProcessing();
		PlaybackClientManager pcm = PlaybackClientManager.getInstance();
		String key = pcm.startSession(address, new String[] { firstStored.getFileName() });
		try
		{
			// 8000 bytes at 16000 bytes per second is 500 ms.
			assertEquals(500, pcm.getOverallDuration(key));
			long start = firstStored.getStartDateTime().getTime();
			assertEquals(start, pcm.getCurrentAbsoluteTime(key));
			long played = System.currentTimeMillis();
			// Playing from 200 ms in leaves 300 ms of audio to stream.
			pcm.play(key, start + 200);
			// Polls every 50 ms, up to 80 times, until the last packet received is a STOP control
			// packet.
			for (int i = 0; i < 80 && (packets.isEmpty() || packets.get(packets.size() - 1) instanceof StreamMediaPacket
					|| ((StreamControlPacket) packets.get(packets.size() - 1)).getStreamAction() != StreamControlPacket.STOP); i++)
			{
				Thread.sleep(50);
			}
			assertEquals(StreamControlPacket.START, ((StreamControlPacket) packets.get(0)).getStreamAction());
			assertEquals(start + 200, ((StreamMediaPacket) packets.get(1)).getTime());
			// START at index 0, STOP at index 16, and 15 media packets between them for the 300 ms
			// left.
			assertEquals(17, packets.size());
			assertEquals(StreamControlPacket.STOP, ((StreamControlPacket) packets.get(16)).getStreamAction());
			// the end waits while the client plays what it has buffered
			assertTrue(System.currentTimeMillis() - played >= 300 + 1200);
			// After the STOP the position reads the recording's start again.
			assertEquals(start, pcm.getCurrentAbsoluteTime(key));
		}
		finally
		{
			pcm.endSession(key);
			receiver.stopProcessing();
		}
	}

	/** Partial-call mode with phone keys: only what follows the DTMF start key "*11" is kept. */
	@Test
	public void partialCallIsRecordedFromTheStartKey() throws Exception
	{
		ExtensionConfiguration ec = new ExtensionConfiguration();
		List settings = new ArrayList();
		settings.add(new ExtensionRecordingSettings("7400", true, RODModeType.RECORD_PARTIAL_CALLS, true, "*11", "*22", null));
		ec.setExtensionSettings(settings);
		EmbeddedDB.getInstance().setExtensionConfiguration(ec);
		events.clear();
		stored = null;
		// A tone, then three 60 ms key tones each followed by 60 ms of silence, then 300 ms of
		// tone; 941 plus 1209 Hz and 697 plus 1209 Hz are the DTMF pairs for * and 1, so the keys
		// spell *11.
		writeWav(new File(source, "2_7400_.wav"), tone(0.2), tone(0.06, 941, 1209, 0.06),
				tone(0.06, 697, 1209, 0.06), tone(0.06, 697, 1209, 0.06), tone(0.3));
		// Waits up to five seconds, in 50 ms steps, for the call to end.
		for (int i = 0; i < 100 && !events.contains("ended"); i++)
		{
			Thread.sleep(50);
		}
		// start 7400 between updated and stored shows that the start key was recognised for that
		// extension.
		assertEquals("[started, updated, start 7400, stored, ended]", events.toString());
		long audio;
		try (RandomAccessFile f = new RandomAccessFile(stored.getFileName(), "r"))
		{
			audio = f.length() - FileHeader.getHeaderLength(f);
		}
		// Bounds of 4800 and 8000 bytes, 0.3 s and 0.5 s at 16000 bytes per second: enough for the
		// closing 0.3 s tone but less than the whole 0.86 s file, so the audio before the key was
		// dropped.
		assertTrue("audio bytes " + audio, audio > 0.3 * 16000 && audio < 0.5 * 16000);
	}
}
