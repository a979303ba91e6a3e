/*
 * Extends SwTable in two ways when its model is a SwCallListModel: each time the columns are
 * rebuilt from the model, their preferred widths are taken from it, and each rendered cell gets a
 * bold font in the observed call's row and a plain one elsewhere. With any other model both steps
 * are skipped.
 */
package com.talnetix.app.embeddedui.common.table;

import java.awt.Component;
import java.awt.Font;

import javax.swing.table.TableCellRenderer;

/**
 * Table of calls. Column widths come from its SwCallListModel, and the observed call's row is
 * shown in bold.
 */
public class SwCallListTable extends SwTable {
	private static final long serialVersionUID = 1L;

	public SwCallListTable() {
		super();
	}

	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		if (getModel() instanceof SwCallListModel) {
			SwCallListModel m = (SwCallListModel) getModel();
			for (int i = 0; i < getColumnModel().getColumnCount(); i++)
				getColumnModel().getColumn(i).setPreferredWidth(m.getColumnWidth(i));
		}
	}

	public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
		Component c = super.prepareRenderer(renderer, row, col);
		if (getModel() instanceof SwCallListModel) {
			SwCallListModel m = (SwCallListModel) getModel();
			// The view row is mapped to the model row, as getObservedCallRow counts model rows.
			boolean observed = m.isCallObserved() && m.getObservedCallRow() == convertRowIndexToModel(row);
			// The renderer component is reused for every cell, so plain must be set again
			// explicitly or bold would carry over into later rows.
			c.setFont(c.getFont().deriveFont(observed ? Font.BOLD : Font.PLAIN));
		}
		return c;
	}
}
