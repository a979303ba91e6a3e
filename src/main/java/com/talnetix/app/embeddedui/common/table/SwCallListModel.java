package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of a list of calls: one row per Recording, columns channel, date, time, length,
 * from and to. Subclasses hold the calls.
 */
public abstract class SwCallListModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "SwCallListModel.Channel", "SwCallListModel.Date",
			"SwCallListModel.Time", "SwCallListModel.Length", "SwCallListModel.From", "SwCallListModel.To" };

	private static final int[] WIDTHS = { 40, 90, 80, 60, 150, 150 };

	public SwCallListModel() {
		super();
	}

	/** The recording shown in the row, or null when there is none. */
	public abstract Recording getRecording(int row);

	/** True when a call is observed (monitored on the recorder); it is shown in its own row. */
	public boolean isCallObserved() {
		return false;
	}

	/** The row of the observed call, or -1 when none is observed. */
	public int getObservedCallRow() {
		return -1;
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return Messages.getString(COLUMNS[col]);
	}

	/** Preferred width of the column in pixels. */
	public int getColumnWidth(int col) {
		return WIDTHS[col];
	}

	public Object getValueAt(int row, int col) {
		Recording rec = getRecording(row);
		if (rec == null)
			return null;
		switch (col) {
		case 0:
			return Integer.valueOf(rec.getChannelNumber());
		case 1:
			return rec.getStartDate();
		case 2:
			return rec.getStartTime();
		case 3:
			int len = rec.getCallLength();
			return (len / 60) + ":" + ((len % 60) < 10 ? "0" : "") + (len % 60);
		case 4:
			return party(rec.getFromExtension(), rec.getMapFromCli());
		default:
			return party(rec.getToExtension(), rec.getMapToCli());
		}
	}

	/** The extension, followed by the caller id when there is one. */
	private static String party(String extension, String cli) {
		String e = extension == null ? "" : extension;
		if (cli == null || cli.length() == 0 || cli.equals(e))
			return e;
		return e.length() == 0 ? cli : e + " (" + cli + ")";
	}
}
