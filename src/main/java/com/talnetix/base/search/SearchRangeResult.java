package com.talnetix.base.search;

import java.io.Serializable;
import java.util.Date;

/**
 * Earliest and latest start and the number of recordings matching a SearchCriteria.
 * With no match the count is 0 and both dates are null.
 */
public class SearchRangeResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date minStartDate;
	private Date maxStartDate;
	private long count;

	public SearchRangeResult(Date minStartDate, Date maxStartDate, long count)
	{
		this.minStartDate = minStartDate;
		this.maxStartDate = maxStartDate;
		this.count = count;
	}

	public Date getMinStartDate() { return minStartDate; }
	public Date getMaxStartDate() { return maxStartDate; }
	public long getCount() { return count; }

	public String toString()
	{
		return "SearchRangeResult[" + count + " from " + minStartDate + " to " + maxStartDate + "]";
	}
}
