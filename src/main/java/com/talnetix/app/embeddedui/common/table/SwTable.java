package com.talnetix.app.embeddedui.common.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table of the touch-screen UI: single row selection, rows tall enough to tap, fixed columns.
 */
public class SwTable extends JTable {
	private static final long serialVersionUID = 1L;

	public SwTable() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowHeight(22);
		getTableHeader().setReorderingAllowed(false);
		setFillsViewportHeight(true);
	}
}
