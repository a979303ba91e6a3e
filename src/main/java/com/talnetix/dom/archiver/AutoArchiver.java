package com.talnetix.dom.archiver;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Runs the scheduled auto archive once a day and receives the archive events itself, forwarding
 * them to one registered listener.
 */
public class AutoArchiver implements ArchiveListener
{

	/**
	 * Timer task that runs the auto archive check.
	 */
	private class MyTimerTask extends SafeTimerTask 
	{
		public MyTimerTask() 
		{
			super("Auto Archiver Timer Task"); //$NON-NLS-1$
		}

		public void run() 
		{
			try 
			{
				// Exceptions are caught so one failed run does not stop the timer's later daily
				// runs.
				handleTimeout();
			}
			catch(Throwable t)
			{
				logger.error("Unexpected problem ", t); //$NON-NLS-1$
			}
		}
		
		/**
		 * Time has been changed - reset end of day time
		 */
		public void timeChanged()
		{
			// After a clock change the task is re-anchored to 23:59:59 today in the new local
			// time; milliseconds are left as they were.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			
			setTime(calendar.getTime());
			
			super.timeChanged();
		}
	}
	
	/**
	 * Customized my timer - which allows us to schedule on our own terms.
	 */
	private class MyTimer extends SafeTimer 
	{
		public MyTimer() 
		{
			super(true, "Auto Archiver Timer"); //$NON-NLS-1$
		}
		
		/**
		 * Schedule end of day
		 * @param task
		 */
		public void scheduleEndOfDay(SafeTimerTask task) 
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			
			// Fires daily at 23:59:59; if that time is already past today, a fixed-rate schedule
			// runs the task at once.
			scheduleAtFixedRate(task, calendar.getTime(), (24 * 60 * 60 * 1000));
		}
		
		public void scheduleInAMinute(SafeTimerTask task)
		{
			Date time = new Date();
			long msecs = time.getTime();
			// Despite the method name, the first retry fires after 30 seconds and then repeats
			// every minute until cancelled.
			msecs += (30 * 1000);
			time.setTime(msecs);
			
			scheduleAtFixedRate(task, time, (60 * 1000));
		}
	}

	/**
	 * This gets the pointer to the only instance of the AutoArchiver
	 * @return The only instance of the AutoArchiver
	 */
	public static AutoArchiver getInstance()
	{
		return sInstance;
	}

	/**
	 * Shutdown the bean (leave db open)
	 */
	public void shutdown()
	{
		if (logger.isDebugEnabled())
			logger.debug("Auto Archiver shutting down."); //$NON-NLS-1$
		
		// The end-of-day task, any pending retry and the timer thread are all stopped; the timer
		// cannot be reused afterwards.
		timerTask.cancel();
		
		if(retryTimerTask != null)
			retryTimerTask.cancel();
		retryTimerTask = null;
	
		timer.cancel();
	}

	/**
	 * This enables or disables the auto archive from their current settings
	 * This is only a temporary archive setting change
	 */
	public void setTemporaryDisable(boolean tempDisable)
	{
		temporaryDisable = tempDisable;
	}

	/**
	 * Sets the listener for auto archive events
	 * @param listener Listener
	 */
	public void addAutoArchiveListener(AutoArchiveListener listener)
	{
		this.listener = listener;
	}

	/**
	 * This returns the time of today's archive check.
	 * @return Today at 23:59:59
	 */
	public Date getTodaysArchiveDate()
	{
		// The answer is always today at the end of the day
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);

		return calendar.getTime();
	}


	/**
	 * This method is used to get todays archive date and time and format it to be displayed on the archive monitor
	 * @param nextArchive
	 * @return Formatted date and time
	 */
	public String getArchiveDateDescription(Date nextArchive)
	{
		return StringUtils.printf(Messages.getString("AutoArchiver.(Next_archive__Midnight_on_%s_1"), DateTimeFormatter.getPrintableDateTime(nextArchive)); //$NON-NLS-1$
	}

	/**
	 * Get todays date and the next archive date and archive if the next archive date has been reached.
	 */
	public void handleTimeout()
	{
		logger.info("Auto Archiver starting ..."); //$NON-NLS-1$
		 AutoArchiveSettings settings = EmbeddedDB.getInstance().getAutoArchiveSettings();
		 
		 if (logger.isDebugEnabled())
			 logger.debug("Auto Archiver is using the following settings: " + settings.toString()); //$NON-NLS-1$

		// The settings are reread from the database on every run, so enabling or disabling takes
		// effect at the next check.
		if (!settings.isEnableAutoArchive())
		{
			logger.info("Cancelling current automatic archive - disabled."); //$NON-NLS-1$
			return;
		}

		if(temporaryDisable)
		{
			logger.info("Auto Archiver temporary disabled. Will try again soon ..."); //$NON-NLS-1$
			// Only one retry task is created however many checks occur while disabled; it keeps
			// firing every minute until a run gets past this point.
			if(retryTimerTask == null)
			{
				retryTimerTask = new MyTimerTask();
				timer.scheduleInAMinute(retryTimerTask);
			}
			return;
		}

		// Cancel retry task - because we're going to do it now
		//
		
		if(retryTimerTask != null)
			retryTimerTask.cancel();
		retryTimerTask = null;

		// If next archive is null, set it to current date/time.
		success = true;
		// Success and reason are reset before the archive so the listener callbacks during this
		// run decide the outcome reported below.
		failureReason = null;
		if(settings.getNextAutoArchive() == null)
			settings.setNextAutoArchive(new Date());

		// Check todays date versus the next archive date.
		//
		// NOTE: we don't care about the the time ... just the date.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd");
		Date now = new Date();
		String dateNow = dateFormatter.format(now);
		String dateNext = dateFormatter.format(settings.getNextAutoArchive());

		if (logger.isDebugEnabled()) {
			logger.debug("Auto Archiver current date: " + dateNow);
			logger.debug("Auto Archiver archive date: " + dateNext);
		}

		// The dates compare correctly as strings because yyyy.MM.dd is fixed-width and ordered
		// year first; times are ignored.
		if(dateNow.compareTo(dateNext) < 0)
		{
			logger.info("Auto Archiver will not archive today."); //$NON-NLS-1$
			return;
		}

		logger.info("Auto Archiver archiving now ..."); //$NON-NLS-1$

		// Notify that we've started.
		//
		if (listener != null) {
			listener.autoArchiveStarted();
		}

		// Automatically archive unarchived calls to the device in the settings; mark them, but do NOT delete
		Archiver.getInstance().autoArchive(ArchiveDeviceType.types[settings.getDeviceType()], this);

		logger.info("Auto Archiver completed archiving"); //$NON-NLS-1$

		// Calculate the date for the next archive. Just use local CPU time.
		int periodType = settings.getArchivePeriodType();
		int period = settings.getAutoArchivePeriod();

		// A period type that is neither days nor weeks leaves the offset at zero, so the next
		// archive is due the same day.
		int offset = 0;
		if(periodType == ArchivePeriodType.DAYS.getType())
		{
			offset = period;
		}
		if(periodType == ArchivePeriodType.WEEKS.getType())
		{
			offset = (period * 7);
		}

		Calendar calendar = Calendar.getInstance();
		// Based on now rather than the old due date; example: weekly with period 2 archived on the
		// 3rd is next due on the 17th.
		calendar.setTime(now);
		calendar.add(Calendar.DATE, offset);

		dateNext = dateFormatter.format(calendar.getTime());

		logger.info("Auto Archiver will archive again on: " + dateNext); //$NON-NLS-1$
		settings.setNextAutoArchive(calendar.getTime());
		// The next date is stored even when the archive failed, so a failed run is retried only at
		// the next scheduled date.
		EmbeddedDB.getInstance().setAutoArchiveSettings(settings);

		// Notify that it's completed successfully 
		if (success)
		{
			if (listener != null) {
				// The listener may already have been told of completion by archiveCompleted, so it
				// can hear about the same success twice.
				listener.autoArchiveCompleted(moreToArchive);
			}
		}
		else {
			if(failureReason == null)
				failureReason = ""; //$NON-NLS-1$
			// Notify that archive has failed and we're rescheduling
			if (listener != null) {
				listener.autoArchiveFailed(StringUtils.printf(Messages.getString("AutoArchiver.%s__nRescheduling_on_%s_8"), failureReason, dateNext));  //$NON-NLS-1$
			}
		}

		logger.info("Auto Archiver done.");  //$NON-NLS-1$
	}

	/////////////////////////////////////
	// Single thread per device listener
	//
	public void archiveCancelled()
	{

	}

	public void archiveCompleted(boolean moreToArchive)
	{
		if (logger.isDebugEnabled())
			logger.debug("Auto Archive Completed");
		this.moreToArchive = moreToArchive;
		this.success = true;
		// Notify listener that archive has been completed
		if (listener != null) {
			listener.autoArchiveCompleted(moreToArchive);
		}
	}

	public void archiveFailed(String reason)
	{
		logger.error("Auto Archive Failed! " + reason);  //$NON-NLS-1$
		this.success = false;
		this.failureReason = reason;
		//
		// Notify listener that archive has been failed
		if (listener != null) {
			listener.autoArchiveFailed(reason);
		}
	}

	public void updateProgress(String step)
	{
		// Notify listener that status of current archive has changed
		if (listener != null) {
			listener.autoArchiveStatus(step);
		}
	}

	public void error(String description)
	{
	}

	/**
	 * Called when additional disc space is required to complete the archive.
	 * Cancels the archive and reports it as failed.
	 */
	public void insertCD(String reason, int CDNumber)
	{
		logger.warn("Auto Archive additional disc space to complete "); //$NON-NLS-1$
		// Auto archive cannot wait for a user to change discs, so a full disc cancels the whole
		// run and marks it failed.
		Archiver.getInstance().cancel();
		
		this.failureReason = reason;
		this.success = false;

		//
		// Notify listener that archive has been failed
		if (listener != null) {
			listener.autoArchiveFailed(reason);
		}
	}

	/////////////////////////////////////////////
	private AutoArchiver()
	{
		timer = new MyTimer();
		// The end-of-day schedule starts as soon as the singleton is created, on first use of the
		// class.
		timer.scheduleEndOfDay(timerTask);

		retryTimerTask = null;
	}

	private MyTimer timer;
	private MyTimerTask timerTask = new MyTimerTask();
	private MyTimerTask retryTimerTask;
	private boolean temporaryDisable;

	// Listeners
	private AutoArchiveListener listener;

	// Status of current archive in progress
	private boolean moreToArchive;
	private boolean success;
	private String failureReason;

	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");  //$NON-NLS-1$

	// Singleton
	private static AutoArchiver sInstance = new AutoArchiver();
}
