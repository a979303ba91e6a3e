package com.talnetix.app.remoteui.common;

import java.awt.Component;

import javax.swing.JLabel;

/**
 * Label and field lines in a grid, as the touch-screen form, plus lines with a text label.
 */
public class FormPanel extends com.talnetix.app.embeddedui.common.FormPanel {
	private static final long serialVersionUID = 1L;

	public FormPanel() {
		super();
	}

	public FormPanel(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
	}

	public void addComponentLine(String label, Component field) {
		addComponentLine(new JLabel(label), field);
	}
}
