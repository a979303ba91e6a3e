package com.talnetix.app.embeddedui.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

/**
 * A form: lines of label and field, laid out in a grid of setColumns columns (2 = one pair a
 * row) once finishedAddingComponents is called.
 */
public class FormPanel extends SwPanel {
	private static final long serialVersionUID = 1L;

	private int columns = 2;

	private final List components = new ArrayList();

	public FormPanel() {
		this(0, 0, 0, 0);
	}

	public FormPanel(int top, int left, int bottom, int right) {
		setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void addComponentLine(Component label, Component field) {
		components.add(label);
		components.add(field);
	}

	/**
	 * Lays out the lines added.
	 * @param keepFieldSize true: fields keep their preferred width; false: they fill their column
	 */
	public void finishedAddingComponents(boolean keepFieldSize) {
		removeAll();
		setLayout(new GridBagLayout());
		for (int i = 0; i < components.size(); i++) {
			GridBagConstraints c = new GridBagConstraints();
			boolean field = (i % 2) == 1;
			c.gridx = i % columns;
			c.gridy = i / columns;
			c.anchor = GridBagConstraints.LINE_START;
			c.insets = new Insets(3, field ? 5 : 0, 3, 5);
			c.weightx = field ? 1 : 0;
			c.fill = (field && !keepFieldSize) ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
			add((Component) components.get(i), c);
		}
		revalidate();
	}
}
