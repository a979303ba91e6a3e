/*
 * Holds the refresh period in milliseconds and the row limit for the recent calls page. Both
 * constructors go through the setters, so every instance has a period of at least 5000 ms and a
 * positive record count. toString gives a multi-line dump of both values.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * RecentCallsSettings defines settings for the Recent Calls application
 * 
 */
public class RecentCallsSettings implements Serializable
{

	private static final long serialVersionUID = 736731858472559613L;
	
	// page update period, msec
    private long updatePeriod;

    // page update filter - maximum number of records to fetch 
    private int recordsToShow;

    public RecentCallsSettings()
    {
        // Defaults of 10000 ms (10 seconds) and 50 records both pass the setter checks.
        setUpdatePeriod(10000);
        setRecordsToShow(50);
    }

    public RecentCallsSettings(long updatePeriod, int recordsToShow)
    {
        // Arguments go through the setters, so (4999, 50) throws IllegalArgumentException on the
        // period.
        setUpdatePeriod(updatePeriod);
        setRecordsToShow(recordsToShow);
    }

    public long getUpdatePeriod()
    {
        return updatePeriod;
    }

    public void setUpdatePeriod(long updatePeriod)
    {
        // 5000 itself is accepted; only smaller values are rejected.
        if (updatePeriod < 5000)
        {
            throw new IllegalArgumentException("Invalid update period. Must be >= 5000 (5 seconds)");
        }
        this.updatePeriod = updatePeriod;
    }

    public int getRecordsToShow()
    {
        return recordsToShow;
    }

    public void setRecordsToShow(int recordsToShow)
    {
        // Zero is rejected along with negative counts.
        if (recordsToShow <= 0)
        {
            throw new IllegalArgumentException("Invalid record count. Must be > 0");
        }
        this.recordsToShow = recordsToShow;
    }

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("RecentCallsSettings");
		sb.append("\nupdatePeriod=");
		sb.append(updatePeriod);
		sb.append("\nrecordsToShow=");
		sb.append(recordsToShow);
		
		return sb.toString();
	}
}
