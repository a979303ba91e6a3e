package com.talnetix.app.embeddedui.common.table;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * Scroll pane of the touch-screen UI; its viewport takes the background of the table it holds.
 */
public class SwScrollPane extends JScrollPane {
	private static final long serialVersionUID = 1L;

	public SwScrollPane(Component view) {
		super(view);
		getViewport().setBackground(view.getBackground());
	}
}
