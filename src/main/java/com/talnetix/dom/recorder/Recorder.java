/*
 * Turns provider events into recordings: callStarted puts a Call for the channel in calls, and
 * audioReceived appends frames to a .TRC file opened at the first written frame. callEnded, the
 * one-second idle check, switching recording off or a new call on the channel pass the Call to
 * finish, which rewrites the header, inserts the row and notifies listeners. All entry points and
 * the idle task lock the instance, so listeners run under that lock and receive the live Recording
 * that the Call keeps changing.
 */
package com.talnetix.dom.recorder;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.Recording;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.recordings.RecordingStorage;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.monitor.MonitorClientManager;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.dom.telephony.TelephonyListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The call engine: each call a provider reports on a channel becomes a recording, a .TRC file
 * (header, then the audio) and a row of the main database, while RecorderStartMgr has recording
 * on. Listeners hear started, updated, stored and ended in that order.
 */
public class Recorder implements TelephonyListener
{
	private static Logger logger = Logger.getLogger("com.talnetix.dom.recorder");
	private static Recorder sInstance = null;

	/**
	 * fire and fireCode copy the Vector, so a listener added mid-round waits for the next event.
	 */
	private Vector listeners = new Vector();
	/**
	 * Maps a channel Integer to its Call, one per channel; entries leave on callEnded, the idle
	 * timeout, recording switched off or a new start on the channel.
	 */
	private Hashtable calls = new Hashtable();
	/**
	 * Volatile since RecorderStartMgr reads isRecording without this lock.
	 */
	private volatile boolean recording;
	/**
	 * While true, endIdleCalls ends nothing.
	 */
	private boolean timeChanging = false;
	private SafeTimer timer;

	/** A call in progress and the recording being made of it. */
	private static class Call
	{
		Recording rec;
		String codec;
		/**
		 * 16000 for PCM, else 8000; converts audioBytes to seconds.
		 */
		int bytesPerSecond;
		RandomAccessFile file;
		/**
		 * Bytes in the current file only, reset when a long call is split.
		 */
		long audioBytes;
		long lastAudio;
		ExtensionRecordingSettings settings;
		String extension;
		/**
		 * False in partial-call mode until the start key.
		 */
		boolean writing;
		/**
		 * False in on-demand mode until the start key; finish deletes files that are not kept.
		 */
		boolean keep;
		StringBuffer digits = new StringBuffer();
	}

	public static synchronized Recorder getInstance()
	{
		if (sInstance == null)
		{
			// Assigned before RecorderStartMgr is created, so its update, which calls getInstance,
			// finds this instance.
			sInstance = new Recorder();
			RecorderStartMgr.getInstance();
		}
		return sInstance;
	}

	private Recorder()
	{
		// Set from the period only; RecorderStartMgr's started flag is true by default, and its
		// next update corrects any difference.
		recording = RecorderStartMgr.inRecordingPeriod();
		TelephonyProviderManager.getInstance().setListener(this);
		timer = new SafeTimer(true, "Recorder");
		// Runs every 1000 ms, so a silent call ends within about a second of the vox timeout.
		timer.schedule(new SafeTimerTask("VoxCheck")
		{
			public void run()
			{
				endIdleCalls();
			}
		}, 1000, 1000);
	}

	public void addListener(RecorderListener listener)
	{
		listeners.add(listener);
	}

	public boolean isRecording()
	{
		return recording;
	}

	/** Turning recording off ends and stores the recordings in progress. */
	synchronized void setRecording(boolean on)
	{
		recording = on;
		if (!on)
		{
			Object[] channels = calls.keySet().toArray();
			for (int i = 0; i < channels.length; i++)
			{
				finish((Call) calls.remove(channels[i]), false);
			}
			RecorderStatusMgr.setNumberOfActiveCalls(0);
		}
	}

	public synchronized ChannelStatus[] getChannelsStatus()
	{
		ChannelConfiguration cc = EmbeddedDB.getInstance().getChannelConfiguration();
		ChannelStatus[] status = new ChannelStatus[cc.getChannelCount()];
		for (int ch = 0; ch < status.length; ch++)
		{
			TelephonyProvider tp = TelephonyProviderManager.getInstance().getProvider(ch);
			// A channel with no provider shows as UNKNOWN.
			status[ch] = new ChannelStatus(ch, tp == null ? "UNKNOWN" : tp.getChannelDescription(),
					calls.containsKey(Integer.valueOf(ch)));
		}
		return status;
	}

	public synchronized List getActiveRecordings()
	{
		List list = new ArrayList();
		Object[] c = calls.values().toArray();
		for (int i = 0; i < c.length; i++)
		{
			list.add(((Call) c[i]).rec);
		}
		return list;
	}

	public synchronized void setMonitored(int channel, boolean monitored)
	{
		Call call = (Call) calls.get(Integer.valueOf(channel));
		if (call != null && call.rec.isMonitored() != monitored)
		{
			call.rec.setMonitored(monitored);
			fire(1, call.rec);
		}
	}

	/** Sets the note of the recording in progress on the channel; false if there is none. */
	public synchronized boolean addNote(int channel, String note)
	{
		Call call = (Call) calls.get(Integer.valueOf(channel));
		if (call == null)
		{
			return false;
		}
		call.rec.setNotes(note);
		fire(1, call.rec);
		return true;
	}

	/** The idle check is held while the clock changes, and idle time restarts after it. */
	public synchronized void timeAboutToChange()
	{
		timeChanging = true;
	}

	public synchronized void timeChanged()
	{
		Object[] c = calls.values().toArray();
		for (int i = 0; i < c.length; i++)
		{
			((Call) c[i]).lastAudio = System.currentTimeMillis();
		}
		timeChanging = false;
	}

	// TelephonyListener implementation

	public synchronized void callStarted(int channel, int callDirection, String fromExtension,
			String toExtension, String codec)
	{
		Integer key = Integer.valueOf(channel);
		// A busy channel's previous call ends first, as not timed out, even when recording is now
		// off.
		if (calls.containsKey(key))
		{
			finish((Call) calls.remove(key), false);
		}
		if (!recording)
		{
			logger.debug("Not recording: call on channel " + channel + " ignored");
			return;
		}
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		Call call = new Call();
		call.rec = new Recording(Integer.toString(gs.getRecorderID()), channel, new Date());
		call.rec.setCallDirection(callDirection);
		call.rec.setCodec(codec);
		call.rec.setCurrentCall(true);
		call.codec = codec;
		// Example: 10 s of PCM is 160000 bytes, and 10 s of any other codec is 80000.
		call.bytesPerSecond = "PCM".equalsIgnoreCase(codec) ? 16000 : 8000;
		call.lastAudio = System.currentTimeMillis();
		// settings is still null here, so this sets settings, writing and keep.
		applySettings(call, fromExtension, toExtension);
		calls.put(key, call);
		RecorderStatusMgr.setNumberOfActiveCalls(calls.size());
		MonitorClientManager.getInstance().callStarted(call.rec, call.settings.isMonitoringEnabled());
		fire(0, call.rec);
	}

	public synchronized void callInfo(int channel, String fromExtension, String toExtension)
	{
		Call call = (Call) calls.get(Integer.valueOf(channel));
		if (call != null)
		{
			// When the settings change, monitor clients see the call end and start again;
			// !monitoring is then the new flag.
			boolean monitoring = call.settings.isMonitoringEnabled();
			applySettings(call, fromExtension, toExtension);
			if (monitoring != call.settings.isMonitoringEnabled())
			{
				MonitorClientManager.getInstance().callEnded(call.rec);
				MonitorClientManager.getInstance().callStarted(call.rec, !monitoring);
			}
			fire(1, call.rec);
		}
	}

	public synchronized void audioReceived(int channel, byte[] frame)
	{
		Call call = (Call) calls.get(Integer.valueOf(channel));
		if (call == null)
		{
			return;
		}
		// Reset even when nothing is written, so a call waiting for the start key is not ended as
		// idle.
		call.lastAudio = System.currentTimeMillis();
		MonitorClientManager.getInstance().audioReceived(channel, frame);
		if (!call.writing)
		{
			return;
		}
		try
		{
			if (call.file == null)
			{
				// A call that never writes gets no file, and finish then stores nothing.
				openFile(call);
			}
			call.file.seek(call.file.length());
			call.file.write(frame);
			call.audioBytes += frame.length;
		}
		catch (IOException e)
		{
			logger.error("Cannot write recording " + call.rec.getFileName(), e);
			// The call stays in the table but writes nothing more.
			call.writing = false;
			return;
		}
		// The limit is in seconds, 0 or less meaning none; the long cast avoids int overflow.
		// Example: 3600 s of PCM splits at 57600000 bytes.
		int max = EmbeddedDB.getInstance().getGeneralSettings().getMaxRecordingLength();
		if (max > 0 && call.audioBytes >= (long) max * call.bytesPerSecond)
		{
			// A call longer than the maximum goes on in a new recording.
			finish(call, false);
			Recording next = new Recording(call.rec.getRecorderID(), channel, new Date());
			next.setCallDirection(call.rec.getCallDirection());
			next.setFromExtension(call.rec.getFromExtension());
			next.setToExtension(call.rec.getToExtension());
			next.setAgentName(call.rec.getAgentName());
			next.setCodec(call.codec);
			next.setCurrentCall(true);
			call.rec = next;
			call.file = null;
			call.audioBytes = 0;
			MonitorClientManager.getInstance().callStarted(next, call.settings.isMonitoringEnabled());
			fire(0, next);
		}
	}

	/** Phone keys: the start key records (and keeps) the call, the stop key stops recording. */
	public synchronized void digitReceived(int channel, char digit)
	{
		Call call = (Call) calls.get(Integer.valueOf(channel));
		if (call == null || !call.settings.isEnablePhoneKeys())
		{
			return;
		}
		// Codes match as a suffix of the keys since the last match; example: start code *1 matches
		// keys 5*1. The start code is tested first.
		call.digits.append(digit);
		String keys = call.digits.toString();
		String start = call.settings.getStartRecordingPhoneKey();
		String stop = call.settings.getStopRecordingPhoneKey();
		if (start != null && keys.endsWith(start))
		{
			call.writing = true;
			// The stop key leaves keep set, so audio written before it is kept.
			call.keep = true;
			call.digits.setLength(0);
			fireCode(true, call.extension);
		}
		else if (stop != null && keys.endsWith(stop))
		{
			call.writing = false;
			call.digits.setLength(0);
			fireCode(false, call.extension);
		}
	}

	public synchronized void callEnded(int channel)
	{
		Call call = (Call) calls.remove(Integer.valueOf(channel));
		if (call != null)
		{
			finish(call, false);
			RecorderStatusMgr.setNumberOfActiveCalls(calls.size());
		}
	}

	// Implementation

	/**
	 * Takes the settings, agent and extension from whichever of the numbers is configured; new
	 * settings set the RoD mode: partial calls wait for the start key, on-demand calls are kept
	 * only once it is entered.
	 */
	private void applySettings(Call call, String from, String to)
	{
		call.rec.setFromExtension(from);
		call.rec.setToExtension(to);
		EmbeddedDB edb = EmbeddedDB.getInstance();
		ExtensionRecordingSettings ers = edb.getExtensionConfiguration().getSettings(from);
		call.extension = from;
		if (ers == null)
		{
			ers = edb.getExtensionConfiguration().getSettings(to);
			// Example: from 201 unconfigured and to 305 configured gives 305's settings and
			// extension; neither configured gives 201, or to when from is null.
			call.extension = (ers != null || from == null) ? to : from;
		}
		// Settings change only on a match or when there are none yet; writing and keep then
		// restart from the RoD mode, even after a phone key changed them.
		if (call.settings == null || ers != null)
		{
			call.settings = ers == null ? new ExtensionRecordingSettings() : ers;
			int mode = call.settings.getRodMode().getType();
			call.writing = mode != RODModeType.RECORD_PARTIAL_CALLS.getType();
			call.keep = mode != RODModeType.RECORD_ON_DEMAND.getType();
		}
		Hashtable agents = edb.getAgentConfiguration().getAgents();
		// Hashtable.get throws on null keys, hence the checks; the name is the agent of from, else
		// of to, else null.
		Object agent = from == null ? null : agents.get(from);
		call.rec.setAgentName((String) (agent == null && to != null ? agents.get(to) : agent));
	}

	private void openFile(Call call) throws IOException
	{
		Recording rec = call.rec;
		// A clock set back can bring a start second again: the next free one is taken.
		while (new File(RecordingStorage.getPath(rec)).exists())
		{
			rec.setStartDateTime(new Date(rec.getStartDateTime().getTime() + 1000));
		}
		rec.setFileName(RecordingStorage.getPath(rec));
		RecordingStorage.makeDirectories(rec);
		call.file = new RandomAccessFile(rec.getFileName(), "rw");
		// finish rewrites this header with the final length and flags.
		new FileHeader().writeRecording(rec, call.file);
	}

	/** Closes the file with its final header, stores the row unless the call is dropped. */
	private void finish(Call call, boolean timedOut)
	{
		Recording rec = call.rec;
		rec.setCurrentCall(false);
		rec.setTimedOut(timedOut);
		// Rounds to the nearest second. At 8000 bytes/s, 20000 bytes give (20000+4000)/8000 = 3 s,
		// and 19999 bytes give 2 s.
		rec.setCallLength((int) ((call.audioBytes + call.bytesPerSecond / 2) / call.bytesPerSecond));
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		boolean store = call.file != null && call.keep && rec.getCallLength() >= gs.getMinRecordingLength();
		if (call.file != null)
		{
			try
			{
				if (store)
				{
					// An exception from the insert or the header write clears store, so no stored
					// event fires; the file is still closed.
					DBManager.getMainDB().getRecordingTable().insert("RECORDER", rec);
				}
				new FileHeader().writeRecording(rec, call.file);
			}
			catch (Exception e)
			{
				logger.error("Cannot store recording " + rec, e);
				store = false;
			}
			try
			{
				call.file.close();
			}
			catch (IOException e)
			{
				logger.error("Cannot close " + rec.getFileName(), e);
			}
			// Deletion ignores database errors, so a kept file of enough length stays on disk;
			// listeners then see a null file name for dropped calls.
			if (!call.keep || rec.getCallLength() < gs.getMinRecordingLength())
			{
				new File(rec.getFileName()).delete();
				rec.setFileName(null);
			}
		}
		MonitorClientManager.getInstance().callEnded(rec);
		if (store)
		{
			RecorderStatusMgr.incrementNumberOfRecordings();
			fire(2, rec);
		}
		fire(3, rec);
	}

	private synchronized void endIdleCalls()
	{
		// In seconds; example: 30 ends a call after more than 30000 ms without a frame.
		int vox = EmbeddedDB.getInstance().getGeneralSettings().getVoxTimeout();
		long now = System.currentTimeMillis();
		Object[] channels = calls.keySet().toArray();
		for (int i = 0; !timeChanging && i < channels.length; i++)
		{
			Call call = (Call) calls.get(channels[i]);
			if (now - call.lastAudio > vox * 1000L)
			{
				logger.info("Channel " + channels[i] + " idle for " + vox + " s: recording ended");
				calls.remove(channels[i]);
				finish(call, true);
				RecorderStatusMgr.setNumberOfActiveCalls(calls.size());
			}
		}
	}

	/** Event 0 started, 1 updated, 2 stored, 3 ended; a failing listener does not stop the rest. */
	private void fire(int event, Recording rec)
	{
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++)
		{
			RecorderListener rl = (RecorderListener) l[i];
			try
			{
				switch (event)
				{
					case 0:
						rl.recordingStarted(rec);
						break;
					case 1:
						rl.recordingUpdated(rec);
						break;
					case 2:
						rl.recordingStored(rec);
						break;
					default:
						rl.recordingEnded(rec);
				}
			}
			catch (RuntimeException e)
			{
				logger.error("Recorder listener failed", e);
			}
		}
	}

	private void fireCode(boolean start, String extension)
	{
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++)
		{
			try
			{
				if (start)
				{
					((RecorderListener) l[i]).startRecordCodeForExtension(extension);
				}
				else
				{
					((RecorderListener) l[i]).stopRecordCodeForExtension(extension);
				}
			}
			catch (RuntimeException e)
			{
				logger.error("Recorder listener failed", e);
			}
		}
	}
}
