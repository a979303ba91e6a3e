package com.talnetix.base.search;

import java.io.Serializable;

/**
 * Filter for a search of table Recording. Null (or -1 for channel) means "any". Dates and
 * times are in the DB format of Recording (yyyy.MM.dd, HH:mm:ss). Results are ordered by start
 * date, start time, then channel; a follow-on query continues strictly after the given key.
 */
public class SearchCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int maxRows;
	private String fromDate;
	private String toDate;
	private int channel = -1;
	private String extension;
	private Boolean archived;

	private boolean followOnQuery;
	private String followOnDate;
	private String followOnTime;
	private int followOnChannel;

	/** @param maxRows most rows a search returns; 0 or less means no limit */
	public SearchCriteria(int maxRows)
	{
		this.maxRows = maxRows;
	}

	/**
	 * Sets (followOn true) or clears the key after which the next page starts: the start date,
	 * start time and channel of the last recording of the previous page.
	 */
	public void setFollowOnQuery(String date, String time, int channel, boolean followOn)
	{
		if (followOn && (date == null || time == null)) {
			throw new IllegalArgumentException("Request does not specify date and time to follow on");
		}
		this.followOnQuery = followOn;
		this.followOnDate = followOn ? date : null;
		this.followOnTime = followOn ? time : null;
		this.followOnChannel = followOn ? channel : 0;
	}

	public boolean isFollowOnQuery() { return followOnQuery; }
	public String getFollowOnDate() { return followOnDate; }
	public String getFollowOnTime() { return followOnTime; }
	public int getFollowOnChannel() { return followOnChannel; }

	public int getMaxRows() { return maxRows; }
	public void setMaxRows(int maxRows) { this.maxRows = maxRows; }
	/** First start date included. */
	public String getFromDate() { return fromDate; }
	public void setFromDate(String fromDate) { this.fromDate = fromDate; }
	/** Last start date included. */
	public String getToDate() { return toDate; }
	public void setToDate(String toDate) { this.toDate = toDate; }
	public int getChannel() { return channel; }
	public void setChannel(int channel) { this.channel = channel; }
	/** Matches the from or the to extension. */
	public String getExtension() { return extension; }
	public void setExtension(String extension) { this.extension = extension; }
	public Boolean getArchived() { return archived; }
	public void setArchived(Boolean archived) { this.archived = archived; }

	public String toString()
	{
		return "SearchCriteria[maxRows=" + maxRows + " from=" + fromDate + " to=" + toDate
			+ " channel=" + channel + " extension=" + extension
			+ " archived=" + archived + (followOnQuery ? " after=" + followOnDate + " "
			+ followOnTime + "/" + followOnChannel : "") + "]";
	}
}
