/*
 * Builds one SearchCriteria for the archive kind and pages through the main database's matching
 * recordings, 500 at a time. Each page after the first continues from the last recording read, by
 * its start date, start time and channel number. fetch counts the recordings and loads the first
 * page; hasMoreRecordings and getNextRecording then walk the pages, loading the next one when the
 * current one is used up. A read failure is logged, passed to the listener's error and thrown as
 * FatalArchiveException.
 */
package com.talnetix.dom.archiver;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

/**
 * Selects the recordings of an archive from the main database (all, not yet archived, or those
 * matching a search) and hands them out in start time and channel order, reading them a page
 * at a time.
 */
public class RecordingFetcher
{
	/**
	 * Both the row limit of each query and the test for the last page: a page shorter than this is
	 * the last.
	 */
	private static final int PAGE = 500;
	private static final String USER = "ARCHIVER";

	private final ArchiveCallsType type;
	private final SearchCriteria criteria;
	private final ArchiveListener listener;
	/**
	 * Set by cancel, possibly from another thread; it makes hasMoreRecordings return false and
	 * fetch throw.
	 */
	private volatile boolean cancelled;
	/**
	 * Set only by fetch; 0 before that.
	 */
	private long count;
	private ArrayList page;
	private int index;
	private boolean lastPage;

	private static Logger logger = Logger.getLogger("com.talnetix.dom.archiver");

	/** The recordings found by the search criteria (all of them, whatever its row limit). */
	public RecordingFetcher(SearchCriteria searchCriteria, ArchiveListener listener) throws FatalArchiveException
	{
		this(ArchiveCallsType.FOUND_CALLS, searchCriteria, listener);
	}

	public RecordingFetcher(ArchiveCallsType archiveCallsType, ArchiveListener listener) throws FatalArchiveException
	{
		this(archiveCallsType, null, listener);
	}

	private RecordingFetcher(ArchiveCallsType archiveCallsType, SearchCriteria searchCriteria, ArchiveListener listener)
			throws FatalArchiveException
	{
		// The kind is looked up again by its numeric code, and that result is compared below.
		this.type = ArchiveCallsType.lookup(archiveCallsType.getType());
		this.listener = listener;
		if (type == ArchiveCallsType.FOUND_CALLS) {
			if (searchCriteria == null) {
				throw new FatalArchiveException("Found calls need search criteria");
			}
			// A serialized deep copy, so the row limit and follow-on changes below and in loadPage
			// touch the copy and not the caller's criteria.
			criteria = copy(searchCriteria);
		} else {
			criteria = new SearchCriteria(0);
			// For any other kind, only UNARCHIVED_CALLS adds the filter archived = false.
			if (type == ArchiveCallsType.UNARCHIVED_CALLS) {
				criteria.setArchived(Boolean.FALSE);
			}
		}
		// The page size replaces the search's own row limit, and the follow-on is cleared so that
		// the first query starts from the beginning.
		criteria.setMaxRows(PAGE);
		criteria.setFollowOnQuery(null, null, 0, false);
	}

	public ArchiveCallsType getArchiveCallsType()
	{
		return type;
	}

	/** Counts the recordings and reads the first page; a cancel makes it throw. */
	public void fetch() throws FatalArchiveException
	{
		checkCancelled();
		try {
			count = DBManager.getMainDB().getRecordingTable().getSearchRangeResult(USER, criteria).getCount();
		} catch (Exception e) {
			throw failed(e);
		}
		logger.info(count + " recordings to archive (" + type + ")");
		loadPage();
		// Checked again because a cancel may arrive while the queries run.
		checkCancelled();
	}

	public int getNumberOfFetchedCalls()
	{
		return (int) count;
	}

	public boolean hasMoreRecordings() throws FatalArchiveException
	{
		if (cancelled) {
			return false;
		}
		// Loads when no page has been read yet, or when the current page is used up and was full.
		// With 1200 recordings the pages hold 500, 500 and 200; the page of 200 is the last, so no
		// further query is made.
		if (page == null || (index >= page.size() && !lastPage)) {
			loadPage();
		}
		// Once the last page is used up, this stays false without another query.
		return index < page.size();
	}

	public Recording getNextRecording() throws FatalArchiveException
	{
		if (!hasMoreRecordings()) {
			// An unchecked exception, unlike the FatalArchiveException that a failed page read
			// throws.
			throw new NoSuchElementException("No more recordings to archive");
		}
		return (Recording) page.get(index++);
	}

	public void cancel()
	{
		cancelled = true;
	}

	private void checkCancelled() throws FatalArchiveException
	{
		if (cancelled) {
			throw new FatalArchiveException("Archive cancelled");
		}
	}

	/** Reads the page after the last recording read (by start date, time and channel). */
	private void loadPage() throws FatalArchiveException
	{
		try {
			page = DBManager.getMainDB().getRecordingTable().getMatchingRecordings(USER, criteria);
		} catch (Exception e) {
			throw failed(e);
		}
		index = 0;
		// With exactly 1000 recordings the third page is empty, so it counts as the last and
		// hasMoreRecordings returns false.
		lastPage = page.size() < PAGE;
		if (!page.isEmpty()) {
			Recording last = (Recording) page.get(page.size() - 1);
			// The next query follows this row; an empty page leaves the criteria as they were.
			criteria.setFollowOnQuery(last.getStartDate(), last.getStartTime(), last.getChannelNumber(), true);
		}
	}

	private FatalArchiveException failed(Exception e)
	{
		logger.error("Cannot read the recordings to archive", e);
		if (listener != null) {
			listener.error(e.getMessage());
		}
		return new FatalArchiveException(e);
	}

	private static SearchCriteria copy(SearchCriteria sc) throws FatalArchiveException
	{
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buf);
			out.writeObject(sc);
			out.close();
			// Reads the written bytes back into a new object, which becomes the fetcher's own
			// criteria.
			return (SearchCriteria) new ObjectInputStream(new ByteArrayInputStream(buf.toByteArray())).readObject();
		} catch (Exception e) {
			throw new FatalArchiveException(e);
		}
	}
}
