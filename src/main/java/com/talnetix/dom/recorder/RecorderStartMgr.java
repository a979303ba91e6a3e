/*
 * Keeps the Recorder's recording flag equal to the started flag combined with the GeneralSettings
 * recording period. startRecorder, stopRecorder, shutdown and a timer running every 10 s from 10 s
 * after creation all call update, which acts only on a change. Listeners are told before the
 * Recorder switches, so stopping listeners run while calls are still in progress.
 */
package com.talnetix.dom.recorder;

import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Turns recording on and off: on demand (stopRecorder/startRecorder, e.g. around a database
 * rebuild) and by the recording period of the GeneralSettings, checked every 10 seconds.
 */
public class RecorderStartMgr
{
	private static Logger logger = Logger.getLogger("com.talnetix.dom.recorder");
	private static RecorderStartMgr sInstance = null;

	private Vector listeners = new Vector();
	/**
	 * True by default, so only the period keeps recording off until stopRecorder.
	 */
	private boolean started = true;
	private SafeTimer timer;

	public static synchronized RecorderStartMgr getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new RecorderStartMgr();
		}
		return sInstance;
	}

	private RecorderStartMgr()
	{
		timer = new SafeTimer(true, "RecorderStartMgr");
		timer.schedule(new SafeTimerTask("RecordingPeriodCheck")
		{
			public void run()
			{
				update();
			}
		}, 10000, 10000);
	}

	/** True when the recording period, if one is in use, includes now. */
	static boolean inRecordingPeriod()
	{
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		// Always true when no period is in use.
		return !gs.isUseRecordingPeriod() || gs.getRecordingPeriod().includes(new Date());
	}

	public void addListener(RecorderStartMgrListener listener)
	{
		listeners.add(listener);
	}

	public synchronized void startRecorder()
	{
		started = true;
		update();
	}

	public synchronized void stopRecorder()
	{
		started = false;
		update();
	}

	public synchronized void shutdown()
	{
		// startRecorder still works afterwards, but periodic checks no longer run.
		timer.cancel();
		started = false;
		update();
	}

	private synchronized void update()
	{
		boolean on = started && inRecordingPeriod();
		Recorder recorder = Recorder.getInstance();
		// An unchanged state tells nobody, so repeated stopRecorder calls notify listeners once.
		if (on == recorder.isRecording())
		{
			return;
		}
		logger.info(on ? "Starting recorder" : "Stopping recorder");
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++)
		{
			try
			{
				if (on)
				{
					((RecorderStartMgrListener) l[i]).startingRecorder();
				}
				else
				{
					((RecorderStartMgrListener) l[i]).stoppingRecorder();
				}
			}
			catch (RuntimeException e)
			{
				logger.error("Recorder start listener failed", e);
			}
		}
		// Called holding this manager's lock; setRecording then takes the Recorder's lock.
		recorder.setRecording(on);
	}
}
