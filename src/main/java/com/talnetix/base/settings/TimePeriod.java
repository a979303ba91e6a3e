/*
 * Stores a daily window as four hour and minute fields. Every constructor and setter passes values
 * through check, so hours stay 0 to 23 and minutes 0 to 59. includes converts both ends and the
 * given time into minutes after midnight and compares them. Equal start and end make an empty
 * window, as in the default 00:00 to 00:00.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A daily time window, e.g. 8:30 to 19:00. An end before the start runs over midnight.
 */
public class TimePeriod implements Serializable
{
	private static final long serialVersionUID = 2873114690815538921L;

	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;

	public TimePeriod()
	{
		this(0, 0, 0, 0);
	}

	public TimePeriod(int startHour, int startMinute, int endHour, int endMinute)
	{
		setStartHour(startHour);
		setStartMinute(startMinute);
		setEndHour(endHour);
		setEndMinute(endMinute);
	}

	public TimePeriod(TimePeriod other)
	{
		this(other.startHour, other.startMinute, other.endHour, other.endMinute);
	}

	/**
	 * Returns the value unchanged, so each setter can validate and assign in one expression.
	 */
	private static int check(int value, int max, String what)
	{
		if (value < 0 || value > max) {
			throw new IllegalArgumentException("Invalid " + what + " " + value + ". Must be 0 to " + max);
		}
		return value;
	}

	public int getStartHour()
	{
		return startHour;
	}

	public void setStartHour(int startHour)
	{
		this.startHour = check(startHour, 23, "hour");
	}

	public int getStartMinute()
	{
		return startMinute;
	}

	public void setStartMinute(int startMinute)
	{
		this.startMinute = check(startMinute, 59, "minute");
	}

	public int getEndHour()
	{
		return endHour;
	}

	public void setEndHour(int endHour)
	{
		this.endHour = check(endHour, 23, "hour");
	}

	public int getEndMinute()
	{
		return endMinute;
	}

	public void setEndMinute(int endMinute)
	{
		this.endMinute = check(endMinute, 59, "minute");
	}

	/** True when the time of day of date lies in [start, end). */
	public boolean includes(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Uses the JVM default time zone; for example, 8:30 becomes 510.
		int t = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		int start = startHour * 60 + startMinute;
		int end = endHour * 60 + endMinute;
		// Over midnight, 22:00 to 06:00 gives start 1320 and end 360. So 23:00 (1380) and 05:00
		// (300) match, but 12:00 (720) does not.
		return start <= end ? (t >= start && t < end) : (t >= start || t < end);
	}

	/** e.g. "08:30 - 19:00" */
	public String toShortString()
	{
		return String.format("%02d:%02d - %02d:%02d", startHour, startMinute, endHour, endMinute);
	}

	public String toString()
	{
		return "TimePeriod " + toShortString();
	}
}
