package com.talnetix.app.embeddedui.common.table;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls a search found, with a tag per row in an extra first column. The tags belong to
 * the model; a new result list clears them.
 */
public class SwSearchCallListModel extends SwCallListModel {
	private static final long serialVersionUID = 1L;

	private List recordings = new ArrayList();

	private boolean[] tags = new boolean[0];

	public synchronized void setRecordings(List recs) {
		recordings = new ArrayList(recs);
		tags = new boolean[recordings.size()];
		fireTableDataChanged();
	}

	public synchronized int getRowCount() {
		return recordings.size();
	}

	public synchronized Recording getRecording(int row) {
		return (row >= 0 && row < recordings.size()) ? (Recording) recordings.get(row) : null;
	}

	public synchronized boolean isTagged(int row) {
		return tags[row];
	}

	/** Tags or untags one row; the caller refreshes the row (SearchView.refreshSelectedTableRow). */
	public synchronized void setTagged(int row, boolean tagged) {
		tags[row] = tagged;
	}

	public synchronized void setAllTagged(boolean tagged) {
		java.util.Arrays.fill(tags, tagged);
		fireTableDataChanged();
	}

	public synchronized int getTaggedCount() {
		int n = 0;
		for (int i = 0; i < tags.length; i++)
			if (tags[i])
				n++;
		return n;
	}

	public int getColumnCount() {
		return super.getColumnCount() + 1;
	}

	public String getColumnName(int col) {
		return col == 0 ? Messages.getString("SwSearchCallListModel.Tag") : super.getColumnName(col - 1);
	}

	public Class getColumnClass(int col) {
		return col == 0 ? Boolean.class : Object.class;
	}

	public int getColumnWidth(int col) {
		return col == 0 ? 30 : super.getColumnWidth(col - 1);
	}

	public synchronized Object getValueAt(int row, int col) {
		if (col == 0)
			return Boolean.valueOf(tags[row]);
		return super.getValueAt(row, col - 1);
	}
}
