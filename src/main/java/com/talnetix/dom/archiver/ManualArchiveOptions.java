/*
 * Holds the choices for one manual archive run: which calls, which device, whether archived calls
 * are deleted or marked afterwards, and the search criteria. Archiver.archiveCallsNow reads each
 * getter once and passes the values to the shared archive routine.
 */
package com.talnetix.dom.archiver;

import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;

import java.io.Serializable;

public class ManualArchiveOptions implements Serializable
{
	private static final long serialVersionUID = -6227320004317999649L;
	
	private ArchiveCallsType archiveType;
	private ArchiveDeviceType deviceType;
	/**
	 * When true, Archiver also refreshes the recorder's call count after the run.
	 */
	private boolean deleteCalls;
	private boolean markCalls;
	/**
	 * Used only when the archive type is found calls; if it is null in that case, the archive
	 * fails before any call is fetched.
	 */
	private SearchCriteria searchCriteria;

	/**
	 * Values are stored as given, with no checks.
	 */
	public ManualArchiveOptions(ArchiveCallsType archiveType, ArchiveDeviceType deviceType, boolean deleteCalls, boolean markCalls, SearchCriteria searchCriteria)
	{
		this.archiveType = archiveType; 
		this.deviceType = deviceType;
		this.deleteCalls = deleteCalls;
		this.markCalls = markCalls;
		this.searchCriteria = searchCriteria;
	}

	/**
	 * @return Returns the archiveType.
	 */
	public ArchiveCallsType getArchiveType()
	{
		return archiveType;
	}
	
	/**
	 * @return Returns the searchCriteria.
	 */
	public SearchCriteria getSearchCriteria()
	{
		return searchCriteria;
	}

	/**
	 * @return Returns the deleteCalls.
	 */
	public boolean isDeleteCalls()
	{
		return deleteCalls;
	}

	/**
	 * @return Returns the markCalls.
	 */
	public boolean isMarkCalls()
	{
		return markCalls;
	}

	/**
	 * @return Returns the device Type.
	 */
	public ArchiveDeviceType getDeviceType() 
	{
		return deviceType;
	}
}
