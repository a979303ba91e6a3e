/*
 * Adds a schedule to the inherited archive target: an on/off switch, the date of the next run, a
 * period given as a count plus an ArchivePeriodType code, and a disk-full reminder with a percent
 * threshold. The ArchiveSettings constructor sets the inherited fields before this constructor
 * runs. The period type, period and percentage setters throw IllegalArgumentException on bad
 * input, so values set through them are a known type code, a count of at least 1 and a percent
 * from 1 to 100.
 */
package com.talnetix.base.settings;

import java.util.Date;

/**
 * Scheduled archiving: on or off, the next due date, the period (a count of ArchivePeriodType
 * units) and the disk-full reminder threshold in percent.
 */
public class AutoArchiveSettings extends ArchiveSettings
{
	private static final long serialVersionUID = -2214763108954213671L;

	private boolean enableAutoArchive;
	private Date nextAutoArchive;
	private int archivePeriodType;
	private int autoArchivePeriod;
	private boolean enableDiskFullReminder;
	private int diskFullReminderPercentage;

	/**
	 * Defaults, applied through the setters: off, no next date, a period of 1 WEEKS, and the
	 * reminder on at 80 percent.
	 */
	public AutoArchiveSettings()
	{
		setEnableAutoArchive(false);
		setNextAutoArchive(null);
		setArchivePeriodType(ArchivePeriodType.WEEKS.getType());
		setAutoArchivePeriod(1);
		setEnableDiskFullReminder(true);
		setDiskFullReminderPercentage(80);
	}

	public boolean isEnableAutoArchive()
	{
		return enableAutoArchive;
	}

	public void setEnableAutoArchive(boolean enableAutoArchive)
	{
		this.enableAutoArchive = enableAutoArchive;
	}

	public Date getNextAutoArchive()
	{
		return nextAutoArchive;
	}

	public void setNextAutoArchive(Date nextAutoArchive)
	{
		// Stores the caller's Date object itself, not a copy, so later changes to that Date show
		// here; null is accepted.
		this.nextAutoArchive = nextAutoArchive;
	}

	public int getArchivePeriodType()
	{
		return archivePeriodType;
	}

	public void setArchivePeriodType(int archivePeriodType)
	{
		if (ArchivePeriodType.lookup(archivePeriodType) == null) {
			throw new IllegalArgumentException("Invalid archive period type " + archivePeriodType);
		}
		this.archivePeriodType = archivePeriodType;
	}

	public int getAutoArchivePeriod()
	{
		return autoArchivePeriod;
	}

	public void setAutoArchivePeriod(int autoArchivePeriod)
	{
		// Zero and negatives are rejected. There is no upper bound, so 52 with WEEKS is accepted.
		if (autoArchivePeriod <= 0) {
			throw new IllegalArgumentException("Invalid archive period. Must be > 0.");
		}
		this.autoArchivePeriod = autoArchivePeriod;
	}

	public boolean isEnableDiskFullReminder()
	{
		return enableDiskFullReminder;
	}

	public void setEnableDiskFullReminder(boolean enableDiskFullReminder)
	{
		this.enableDiskFullReminder = enableDiskFullReminder;
	}

	public int getDiskFullReminderPercentage()
	{
		return diskFullReminderPercentage;
	}

	public void setDiskFullReminderPercentage(int diskFullReminderPercentage)
	{
		// Both ends are inclusive: 1 and 100 pass, 0 and 101 throw.
		if (diskFullReminderPercentage < 1 || diskFullReminderPercentage > 100) {
			throw new IllegalArgumentException("Invalid reminder percentage. Must be between 1 and 100 inclusive.");
		}
		this.diskFullReminderPercentage = diskFullReminderPercentage;
	}

	public String toString()
	{
		return super.toString() + "\nenableAutoArchive=" + enableAutoArchive + "\nnextAutoArchive=" + nextAutoArchive
			+ "\narchivePeriodType=" + ArchivePeriodType.lookup(archivePeriodType) + "\nautoArchivePeriod=" + autoArchivePeriod
			+ "\nenableDiskFullReminder=" + enableDiskFullReminder + "\ndiskFullReminderPercentage=" + diskFullReminderPercentage;
	}
}
