/*
 * Reads and writes the Recording table of one DBase through JDBC, taking the database's lock for
 * each statement and releasing it in a finally block. Searches build a WHERE clause and its
 * parameter list together in where, bind them through prepare, and turn rows into Recording
 * objects with read and fill, which parse the stored date and time text back into a Date. Inserts
 * keep a recording's own key when that key is free and otherwise let SQLite assign one.
 * buildDateExtnTables makes a DateExtension table that caches the date and extension pairs the
 * getCached lists read.
 */
package com.talnetix.base.pmodel;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.DbUnavailableException;
import com.talnetix.base.search.DateExtensionCriteria;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Table Recording of one database: one row per recording, columns named as the Recording
 * fields. Searches return rows in start date, start time, channel order. The first String
 * argument of a method names the caller for the log.
 */
public class RecordingTable {

	/**
	 * This order must match values() and the sixteen insert placeholders, and it is the list
	 * updateColumn accepts; dbKey is left out so that inserts can let SQLite choose it.
	 */
	private static final String COLUMNS = "recorderID, channelNumber, startDate, startTime, callLength, "
			+ "callDirection, fromExtension, toExtension, mapFromCli, mapToCli, notes, agentName, "
			+ "fileName, codec, timedOut, archived";
	private static final String ORDER = " ORDER BY startDate, startTime, channelNumber";
	private static final String DATE_EXTN = "DateExtension";
	/**
	 * UNION drops duplicates, so a date and extension pair appears once even when the extension is
	 * both a from and a to side; a NULL extension also forms a pair.
	 */
	private static final String DATE_EXTN_SELECT = "SELECT startDate, fromExtension AS extension FROM Recording"
			+ " UNION SELECT startDate, toExtension FROM Recording";

	private static Logger logger = Logger.getLogger("com.talnetix.base.pmodel");

	private final DBase db;

	RecordingTable(DBase db) {
		this.db = db;
	}

	public long getRowCount(String tag) throws SQLException, SQLite.Exception {
		// The count comes back as text from executeQuery and is parsed here.
		return Long.parseLong(executeQuery(tag, "SELECT COUNT(*) FROM Recording"));
	}

	public SearchRangeResult getSearchRangeResult(String user, SearchCriteria sc)
			throws SQLException, SQLite.Exception {
		List params = new ArrayList();
		// MIN and MAX compare the joined date and time as text; with no matching row both are
		// NULL, parse turns them into null dates, and COUNT gives 0.
		String sql = "SELECT MIN(startDate || ' ' || startTime), MAX(startDate || ' ' || startTime), COUNT(*)"
				+ " FROM Recording" + where(sc, params, false);
		Connection c = db.lock();
		try (PreparedStatement ps = prepare(c, sql, params)) {
			ResultSet rs = ps.executeQuery();
			// An aggregate query without GROUP BY always returns one row, so next() is not
			// checked.
			rs.next();
			return new SearchRangeResult(parse(rs.getString(1), true), parse(rs.getString(2), true), rs.getLong(3));
		} finally {
			db.unlock();
		}
	}

	/** At most the criteria's row limit, strictly after its follow-on key when one is set. */
	public ArrayList getMatchingRecordings(String user, SearchCriteria sc) throws SQLException, SQLite.Exception {
		List params = new ArrayList();
		String sql = "SELECT * FROM Recording" + where(sc, params, true) + ORDER;
		if (sc.getMaxRows() > 0) {
			// The limit is added after the WHERE parameters, matching where its placeholder sits.
			sql += " LIMIT ?";
			params.add(Integer.valueOf(sc.getMaxRows()));
		}
		logger.debug(user + " search: " + sc);
		return list(sql, params);
	}

	public Recording getOldestRecording(String user) throws SQLException, SQLite.Exception {
		// The first row in ORDER has the earliest start; the result is null when the table is
		// empty.
		ArrayList l = list("SELECT * FROM Recording" + ORDER + " LIMIT 1", new ArrayList());
		return l.isEmpty() ? null : (Recording) l.get(0);
	}

	public Recording getYoungestRecording(String user) throws SQLException, SQLite.Exception {
		// Every sort key is reversed, giving the latest start, with ties going to the highest
		// channel.
		ArrayList l = list("SELECT * FROM Recording ORDER BY startDate DESC, startTime DESC, channelNumber DESC LIMIT 1",
				new ArrayList());
		return l.isEmpty() ? null : (Recording) l.get(0);
	}

	/** One entry per date and extension (from or to), sorted by date. */
	public ArrayList getDateExtensionCriteria(String user) throws SQLException, SQLite.Exception {
		// The UNION is wrapped in parentheses as a subquery, so the ORDER BY applies to its merged
		// rows.
		return criteria("(" + DATE_EXTN_SELECT + ")", " ORDER BY startDate, extension");
	}

	/** One entry per extension (from or to) and date, sorted by extension. */
	public ArrayList getExtensionDateCriteria(String user) throws SQLException, SQLite.Exception {
		return criteria("(" + DATE_EXTN_SELECT + ")", " ORDER BY extension, startDate");
	}

	/** As getDateExtensionCriteria, from the table buildDateExtnTables made when there is one. */
	public ArrayList getCachedDateExtensionCriteria(String user) throws SQLException, DbUnavailableException {
		return cachedCriteria(" ORDER BY startDate, extension");
	}

	public ArrayList getCachedExtensionDateCriteria(String user) throws SQLException, DbUnavailableException {
		return cachedCriteria(" ORDER BY extension, startDate");
	}

	/** (Re)builds the date/extension table that the getCached... lists read. */
	public void buildDateExtnTables(String tag) throws SQLite.Exception {
		// The cached table is a snapshot: rows inserted or changed later show up in it only after
		// the next call.
		db.executeQuerySync(tag, "BEGIN TRANSACTION; DROP TABLE IF EXISTS " + DATE_EXTN + "; CREATE TABLE "
				+ DATE_EXTN + " AS " + DATE_EXTN_SELECT + "; COMMIT TRANSACTION;");
	}

	/**
	 * Stores the recording's notes (null or "" erases them) and reloads the recording from its
	 * row, so that its file name and fields are those of the database.
	 */
	public void addNote(String user, Recording rec) throws SQLite.Exception {
		Connection c = db.lock();
		try (PreparedStatement up = c.prepareStatement("UPDATE Recording SET notes = ? WHERE dbKey = ?");
				PreparedStatement get = c.prepareStatement("SELECT * FROM Recording WHERE dbKey = ?")) {
			String notes = rec.getNotes();
			// An empty note is stored as NULL, so both read back as null.
			up.setString(1, notes == null || notes.length() == 0 ? null : notes);
			up.setLong(2, rec.getDbKey());
			// No changed row means no recording has this key, and the reload below would then find
			// nothing.
			if (up.executeUpdate() == 0) {
				throw new SQLite.Exception("No recording with ID=" + rec.getDbKey());
			}
			get.setLong(1, rec.getDbKey());
			ResultSet rs = get.executeQuery();
			rs.next();
			// fill overwrites the fields of rec from the row, including the file name and the
			// start date and time.
			fill(rs, rec);
		} catch (SQLException e) {
			throw new SQLite.Exception(user + " cannot add note: " + e.getMessage());
		} finally {
			db.unlock();
		}
	}

	/** Runs a query that returns rows of table Recording. */
	public ArrayList executeListQuery(String user, String sql) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try (Statement st = c.createStatement()) {
			// read maps only columns named like Recording fields; other columns are ignored, and
			// fields with no column keep their defaults.
			return read(st.executeQuery(sql));
		} finally {
			db.unlock();
		}
	}

	/**
	 * Runs one statement: a query gives its first column of its first row (null when none), an
	 * update gives the number of rows it changed.
	 */
	public String executeQuery(String user, String sql) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try (Statement st = c.createStatement()) {
			if (st.execute(sql)) {
				ResultSet rs = st.getResultSet();
				return rs.next() ? rs.getString(1) : null;
			}
			// The count is returned as decimal text; for example, an update of three rows gives
			// "3".
			return Integer.toString(st.getUpdateCount());
		} finally {
			db.unlock();
		}
	}

	public void updateRecorderId(String user, int id) throws DbUnavailableException {
		try {
			Connection c = db.lock();
			// There is no WHERE clause, so every row gets the new recorder ID, stored as text.
			try (PreparedStatement ps = c.prepareStatement("UPDATE Recording SET recorderID = ?")) {
				ps.setString(1, Integer.toString(id));
				logger.info(user + " set recorder ID " + id + " on " + ps.executeUpdate() + " recordings");
			} finally {
				db.unlock();
			}
		} catch (SQLException e) {
			// Both kinds of failure are wrapped alike, so callers catch only
			// DbUnavailableException.
			throw new DbUnavailableException("Cannot update recorder ID", e);
		} catch (SQLite.Exception e) {
			throw new DbUnavailableException("Cannot update recorder ID", e);
		}
	}

	/** Inserts the recording, keeping its key when it has one that is free, and sets its key. */
	public void insert(String tag, Recording rec) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try {
			insert(c, rec);
		} finally {
			db.unlock();
		}
	}

	/** Removes the row of the recording with this key; true when there was one. */
	public boolean deleteRecording(String user, long dbKey) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try (PreparedStatement ps = c.prepareStatement("DELETE FROM Recording WHERE dbKey = ?")) {
			ps.setLong(1, dbKey);
			return ps.executeUpdate() > 0;
		} finally {
			db.unlock();
		}
	}

	/** Sets one column (named as its Recording field) of the row with this key; true when there was one. */
	public boolean updateColumn(String user, long dbKey, String column, Object value)
			throws SQLException, SQLite.Exception {
		// Only names from COLUMNS pass, because the name is joined into the SQL text and cannot be
		// a bound parameter; dbKey is not among them.
		if (!Arrays.asList(COLUMNS.split(", ")).contains(column)) {
			throw new SQLException("No column " + column);
		}
		Connection c = db.lock();
		// value is bound with setObject, so its Java type decides how it is stored.
		try (PreparedStatement ps = prepare(c, "UPDATE Recording SET " + column + " = ? WHERE dbKey = ?",
				Arrays.asList(new Object[] { value, Long.valueOf(dbKey) }))) {
			return ps.executeUpdate() > 0;
		} finally {
			db.unlock();
		}
	}

	/** At most max recordings, keys above afterKey in key order, whose codec is not the one named. */
	public ArrayList getRecordingsNotInCodec(String user, String codec, long afterKey, int max)
			throws SQLException, SQLite.Exception {
		List params = new ArrayList();
		params.add(codec);
		params.add(Long.valueOf(afterKey));
		params.add(Integer.valueOf(max));
		// codec IS NULL is tested separately because codec <> ? is not true for a NULL codec.
		// Callers page by passing the largest key of the previous page as afterKey, starting from
		// 0.
		return list("SELECT * FROM Recording WHERE (codec IS NULL OR codec <> ?) AND dbKey > ? ORDER BY dbKey LIMIT ?",
				params);
	}

	/** Runs the statement, whose one parameter is a key, for each key, in one transaction; returns the rows changed. */
	public int updateByKeys(String user, String sql, long[] keys) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try {
			// With auto-commit off the loop is one transaction: either every key's update is kept
			// or, after a failure, none is.
			c.setAutoCommit(false);
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				int n = 0;
				for (int i = 0; i < keys.length; i++) {
					ps.setLong(1, keys[i]);
					n += ps.executeUpdate();
				}
				c.commit();
				return n;
			} catch (SQLException e) {
				c.rollback();
				throw e;
			} finally {
				// Auto-commit is restored before unlocking, because every user of this DBase
				// shares the connection.
				c.setAutoCommit(true);
			}
		} finally {
			db.unlock();
		}
	}

	/** Empties the table (keys start again at 1) and inserts the recordings, in one transaction. */
	void replaceAll(String tag, List recordings, boolean empty) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try {
			c.setAutoCommit(false);
			try (Statement st = c.createStatement()) {
				// With empty set and an empty list, the call only clears the table, which is how
				// DBRebuilder starts.
				if (empty) {
					st.executeUpdate("DELETE FROM Recording");
					// Removing the table's sqlite_sequence row resets AUTOINCREMENT, so the next
					// assigned key is 1.
					st.executeUpdate("DELETE FROM sqlite_sequence WHERE name = 'Recording'");
				}
				for (int i = 0; i < recordings.size(); i++) {
					insert(c, (Recording) recordings.get(i));
				}
				// The commit comes only after all inserts, so a failing insert also rolls back the
				// delete and the old rows stay.
				c.commit();
			} catch (SQLException e) {
				c.rollback();
				throw e;
			} finally {
				c.setAutoCommit(true);
			}
		} finally {
			db.unlock();
		}
	}

	public void addBeginTransactionSQL(StringBuffer sql) {
		sql.append("BEGIN TRANSACTION;\n");
	}

	/** Appends an INSERT of the recording; texts go in as hex literals, so no value alters it. */
	public void addInsertSQL(Recording rec, StringBuffer sql) {
		Object[] v = values(rec);
		sql.append("INSERT INTO Recording (").append(COLUMNS).append(") VALUES (");
		for (int i = 0; i < v.length; i++) {
			sql.append(i > 0 ? ", " : "");
			if (v[i] == null) {
				sql.append("NULL");
			} else if (v[i] instanceof String) {
				// Each UTF-8 byte becomes two hex digits inside X'...', cast back to TEXT; for
				// example, "Ab" gives CAST(X'4162' AS TEXT), so quotes in a value never reach the
				// SQL.
				sql.append("CAST(X'");
				byte[] b = ((String) v[i]).getBytes(StandardCharsets.UTF_8);
				for (int j = 0; j < b.length; j++) {
					sql.append(String.format("%02X", Integer.valueOf(b[j] & 0xff)));
				}
				sql.append("' AS TEXT)");
			} else {
				// Numbers are written as decimal text; values() has already turned the flags into
				// 0 or 1.
				sql.append(v[i]);
			}
		}
		// Each statement ends its own line, to sit between addBeginTransactionSQL and
		// addEndTransactionSQL.
		sql.append(");\n");
	}

	public void addEndTransactionSQL(StringBuffer sql) {
		sql.append("COMMIT TRANSACTION;\n");
	}

	private void insert(Connection c, Recording rec) throws SQLException {
		Object[] v = values(rec);
		String marks = "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
		// A key above zero is tried first with INSERT OR IGNORE. When that key is taken the insert
		// changes 0 rows, and the code falls through to insert the row under a new key.
		if (rec.getDbKey() > 0) {
			List params = new ArrayList();
			params.add(Long.valueOf(rec.getDbKey()));
			for (int i = 0; i < v.length; i++) {
				params.add(v[i]);
			}
			try (PreparedStatement ps = prepare(c, "INSERT OR IGNORE INTO Recording (dbKey, " + COLUMNS
					+ ") VALUES (?, " + marks + ")", params)) {
				if (ps.executeUpdate() == 1) {
					return;
				}
			}
		}
		try (PreparedStatement ps = prepare(c, "INSERT INTO Recording (" + COLUMNS + ") VALUES (" + marks + ")",
				Arrays.asList(v)); Statement st = c.createStatement()) {
			ps.executeUpdate();
			// last_insert_rowid is per connection, and the lock is held, so it gives the row just
			// inserted.
			ResultSet rs = st.executeQuery("SELECT last_insert_rowid()");
			rs.next();
			// rec's key is replaced by the one SQLite chose; for example, a recording with key 0,
			// or with a key already taken, gets the next free key.
			rec.setDbKey(rs.getLong(1));
		}
	}

	/** Column values in COLUMNS order. */
	private static Object[] values(Recording rec) {
		// The order follows COLUMNS exactly, and the booleans are stored as 1 or 0.
		return new Object[] { rec.getRecorderID(), Integer.valueOf(rec.getChannelNumber()), rec.getStartDate(),
				rec.getStartTime(), Integer.valueOf(rec.getCallLength()), Integer.valueOf(rec.getCallDirection()),
				rec.getFromExtension(), rec.getToExtension(), rec.getMapFromCli(), rec.getMapToCli(),
				rec.getNotes(), rec.getAgentName(), rec.getFileName(), rec.getCodec(),
				Integer.valueOf(rec.isTimedOut() ? 1 : 0), Integer.valueOf(rec.isArchived() ? 1 : 0) };
	}

	private static String where(SearchCriteria sc, List params, boolean followOn) {
		// Starting with 1 = 1 lets each present condition be appended with AND.
		StringBuffer w = new StringBuffer(" WHERE 1 = 1");
		if (sc.getFromDate() != null) {
			w.append(" AND startDate >= ?");
			params.add(sc.getFromDate());
		}
		if (sc.getToDate() != null) {
			w.append(" AND startDate <= ?");
			params.add(sc.getToDate());
		}
		// A negative channel means any channel, so channel 0 can still be searched for.
		if (sc.getChannel() >= 0) {
			w.append(" AND channelNumber = ?");
			params.add(Integer.valueOf(sc.getChannel()));
		}
		if (sc.getExtension() != null) {
			// The extension may be on either side of the call, so it is bound twice, once for each
			// placeholder.
			w.append(" AND (fromExtension = ? OR toExtension = ?)");
			params.add(sc.getExtension());
			params.add(sc.getExtension());
		}
		if (sc.getArchived() != null) {
			w.append(" AND archived = ?");
			params.add(Integer.valueOf(sc.getArchived().booleanValue() ? 1 : 0));
		}
		if (followOn && sc.isFollowOnQuery()) {
			// This row-value comparison keeps only rows after the follow-on date, time and channel
			// in ORDER, so a page starts after the last row of the previous one; rows with the
			// same date and time continue with higher channels.
			w.append(" AND (startDate, startTime, channelNumber) > (?, ?, ?)");
			params.add(sc.getFollowOnDate());
			params.add(sc.getFollowOnTime());
			params.add(Integer.valueOf(sc.getFollowOnChannel()));
		}
		return w.toString();
	}

	/**
	 * Parameters bind in list order to placeholders 1, 2 and so on, so callers must add them in
	 * the order their ? marks appear.
	 */
	private static PreparedStatement prepare(Connection c, String sql, List params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	private ArrayList list(String sql, List params) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try (PreparedStatement ps = prepare(c, sql, params)) {
			return read(ps.executeQuery());
		} finally {
			db.unlock();
		}
	}

	/**
	 * source is joined into the SQL, and its callers pass only the fixed table name or the fixed
	 * subquery.
	 */
	private ArrayList criteria(String source, String order) throws SQLException, SQLite.Exception {
		Connection c = db.lock();
		try (Statement st = c.createStatement()) {
			ArrayList result = new ArrayList();
			ResultSet rs = st.executeQuery("SELECT startDate, extension FROM " + source + order);
			while (rs.next()) {
				result.add(new DateExtensionCriteria(parse(rs.getString(1), false), rs.getString(2)));
			}
			return result;
		} finally {
			db.unlock();
		}
	}

	private ArrayList cachedCriteria(String order) throws SQLException, DbUnavailableException {
		try {
			boolean cached;
			// The lock is held only for the check; criteria takes it again for the read.
			db.lock();
			try {
				cached = db.hasTable(DATE_EXTN);
			} finally {
				db.unlock();
			}
			// Without the cached table the query falls back to the live UNION, which has the same
			// two columns.
			return criteria(cached ? DATE_EXTN : "(" + DATE_EXTN_SELECT + ")", order);
		} catch (SQLite.Exception e) {
			// A closed database turns into DbUnavailableException; SQL errors pass through
			// unchanged.
			throw new DbUnavailableException("Database unavailable", e);
		}
	}

	private static ArrayList read(ResultSet rs) throws SQLException {
		ArrayList result = new ArrayList();
		while (rs.next()) {
			Recording rec = new Recording();
			fill(rs, rec);
			result.add(rec);
		}
		return result;
	}

	/** Sets the fields of rec from the columns of the current row that name one. */
	private static void fill(ResultSet rs, Recording rec) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		String date = null;
		String time = null;
		for (int i = 1; i <= md.getColumnCount(); i++) {
			// Matching on column labels means an aliased or partial select fills only the fields
			// it names.
			switch (md.getColumnLabel(i)) {
			case "dbKey": rec.setDbKey(rs.getLong(i)); break;
			case "recorderID": rec.setRecorderID(rs.getString(i)); break;
			case "channelNumber": rec.setChannelNumber(rs.getInt(i)); break;
			case "startDate": date = rs.getString(i); break;
			case "startTime": time = rs.getString(i); break;
			case "callLength": rec.setCallLength(rs.getInt(i)); break;
			case "callDirection": rec.setCallDirection(rs.getInt(i)); break;
			case "fromExtension": rec.setFromExtension(rs.getString(i)); break;
			case "toExtension": rec.setToExtension(rs.getString(i)); break;
			case "mapFromCli": rec.setMapFromCli(rs.getString(i)); break;
			case "mapToCli": rec.setMapToCli(rs.getString(i)); break;
			case "notes": rec.setNotes(rs.getString(i)); break;
			case "agentName": rec.setAgentName(rs.getString(i)); break;
			case "fileName": rec.setFileName(rs.getString(i)); break;
			case "codec": rec.setCodec(rs.getString(i)); break;
			case "timedOut": rec.setTimedOut(rs.getInt(i) != 0); break;
			case "archived": rec.setArchived(rs.getInt(i) != 0); break;
			default: break;
			}
		}
		// Date and time are separate columns, so they are joined after the loop; when only one is
		// selected, the other comes from rec's current value.
		if (date != null || time != null) {
			Date start = parse((date != null ? date : rec.getStartDate()) + " "
					+ (time != null ? time : rec.getStartTime()), true);
			rec.setStartDateTime(start);
		}
	}

	private static Date parse(String s, boolean withTime) throws SQLException {
		if (s == null) {
			return null;
		}
		// A new format is made on each call because SimpleDateFormat is not thread-safe, and calls
		// may come from many threads.
		SimpleDateFormat f = new SimpleDateFormat(Recording.DATE_FORMAT + (withTime ? " " + Recording.TIME_FORMAT : ""));
		// Non-lenient parsing rejects out-of-range fields, such as month 13, instead of rolling
		// them over.
		f.setLenient(false);
		try {
			return f.parse(s);
		} catch (ParseException e) {
			// A bad stored date becomes an SQLException, so callers see it like any other database
			// error.
			throw new SQLException("Bad start date in database: " + s);
		}
	}
}
