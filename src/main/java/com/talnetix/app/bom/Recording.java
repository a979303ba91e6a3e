/*
 * Carries one recorded call between the database, its file header and the clients as a
 * serializable bean. The start instant is kept in a single Date. getStartDate and getStartTime
 * expose it as two fixed-pattern strings, and setStartDate and setStartTime rebuild it by
 * reparsing both parts together. Every path that sets the start rejects a null or unparsable
 * value, so the Date is never null once the object is built.
 */
package com.talnetix.app.bom;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One recorded call: the row of table Recording and the header of its .TRC file.
 * Start date and time are also given as separate DB-format strings (sortable as text).
 */
public class Recording implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String DATE_FORMAT = "yyyy.MM.dd";
	public static final String TIME_FORMAT = "HH:mm:ss";

	/**
	 * Starts at -1 and changes only through setDbKey.
	 */
	private long dbKey = -1;
	private String recorderID;
	private int channelNumber;
	private Date startDateTime;
	private int callLength;
	private int callDirection;
	private String fromExtension;
	private String toExtension;
	private String mapFromCli;
	private String mapToCli;
	private String notes;
	private String agentName;
	private String fileName;
	private String codec;
	private boolean currentCall;
	private boolean monitored;
	private boolean timedOut;
	private boolean archived;

	public Recording()
	{
		// Uses an empty recorder ID, channel 0 and the current instant, so even a bean built this
		// way has a start to format.
		this("", 0, new Date());
	}

	public Recording(String recorderID, int channelNumber, Date startDateTime)
	{
		this.recorderID = recorderID;
		this.channelNumber = channelNumber;
		// Goes through the setter so that a null start is rejected and the caller's Date is copied
		// rather than shared.
		setStartDateTime(startDateTime);
	}

	/** Same call: same channel and same start instant. */
	public boolean isSameAs(Recording other)
	{
		// Recorder ID and every other field are ignored, and the starts must match to the
		// millisecond.
		return other != null && other.channelNumber == channelNumber
			&& other.startDateTime.getTime() == startDateTime.getTime();
	}

	public String getStartDate()
	{
		// Builds a new formatter on each call, using the default time zone; zero-padded yyyy.MM.dd
		// text sorts in date order.
		return new SimpleDateFormat(DATE_FORMAT).format(startDateTime);
	}

	public String getStartTime()
	{
		return new SimpleDateFormat(TIME_FORMAT).format(startDateTime);
	}

	/** Replaces the date part of the start, keeping the time of day. */
	public void setStartDate(String date)
	{
		// The kept time comes from getStartTime, which has only whole seconds, so any milliseconds
		// of the start are dropped.
		setStartParts(date, getStartTime());
	}

	/** Replaces the time of day of the start, keeping the date. */
	public void setStartTime(String time)
	{
		setStartParts(getStartDate(), time);
	}

	private void setStartParts(String date, String time)
	{
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT);
			// Strict parsing rejects values such as day 30 of February or hour 25 instead of
			// rolling them over.
			f.setLenient(false);
			// Both parts are trimmed and joined with one blank to match the combined pattern; a
			// null part throws NullPointerException before parsing.
			startDateTime = f.parse(date.trim() + " " + time.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Invalid start " + date + " " + time, e);
		}
	}

	public Date getStartDateTime()
	{
		// Returns the stored Date itself, not a copy as the setter makes.
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime)
	{
		if (startDateTime == null) {
			throw new IllegalArgumentException("Request does not specify start time");
		}
		this.startDateTime = new Date(startDateTime.getTime());
	}

	public long getDbKey() { return dbKey; }
	public void setDbKey(long dbKey) { this.dbKey = dbKey; }
	public String getRecorderID() { return recorderID; }
	public void setRecorderID(String recorderID) { this.recorderID = recorderID; }
	public int getChannelNumber() { return channelNumber; }
	public void setChannelNumber(int channelNumber) { this.channelNumber = channelNumber; }
	public int getCallLength() { return callLength; }
	public void setCallLength(int callLength) { this.callLength = callLength; }
	public int getCallDirection() { return callDirection; }
	public void setCallDirection(int callDirection) { this.callDirection = callDirection; }
	public String getFromExtension() { return fromExtension; }
	public void setFromExtension(String fromExtension) { this.fromExtension = fromExtension; }
	public String getToExtension() { return toExtension; }
	public void setToExtension(String toExtension) { this.toExtension = toExtension; }
	public String getMapFromCli() { return mapFromCli; }
	public void setMapFromCli(String mapFromCli) { this.mapFromCli = mapFromCli; }
	public String getMapToCli() { return mapToCli; }
	public void setMapToCli(String mapToCli) { this.mapToCli = mapToCli; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }
	public String getAgentName() { return agentName; }
	public void setAgentName(String agentName) { this.agentName = agentName; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getCodec() { return codec; }
	public void setCodec(String codec) { this.codec = codec; }
	public boolean isCurrentCall() { return currentCall; }
	public void setCurrentCall(boolean currentCall) { this.currentCall = currentCall; }
	public boolean isMonitored() { return monitored; }
	public void setMonitored(boolean monitored) { this.monitored = monitored; }
	public boolean isTimedOut() { return timedOut; }
	public void setTimedOut(boolean timedOut) { this.timedOut = timedOut; }
	public boolean isArchived() { return archived; }
	public void setArchived(boolean archived) { this.archived = archived; }

	public String toString()
	{
		return "Recording[id=" + dbKey + " ch=" + channelNumber + " " + getStartDate() + " "
			+ getStartTime() + " len=" + callLength + " from=" + fromExtension + " to=" + toExtension
			+ " file=" + fileName + "]";
	}
}
