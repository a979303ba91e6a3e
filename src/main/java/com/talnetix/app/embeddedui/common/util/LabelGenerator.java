/*
 * Holds the shared sans-serif fonts, from 11 to 13 points, and static factories that create
 * components already set in them.
 */
package com.talnetix.app.embeddedui.common.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Labels and fonts of the touch-screen UI.
 */
public class LabelGenerator {

	public static final Font SIZE11 = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
	public static final Font SIZE11BOLD = new Font(Font.SANS_SERIF, Font.BOLD, 11);
	public static final Font HEADING_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 13);
	public static final Font TABLE_TEXT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	public static final Font TABLE_HEADING_FONT = new Font(Font.SANS_SERIF, Font.BOLD, 12);

	/**
	 * Only static members, so no instance is created.
	 */
	private LabelGenerator() {
	}

	public static JLabel createJHeading(String text) {
		JLabel l = new JLabel(text);
		l.setFont(HEADING_FONT);
		return l;
	}

	/** A read-only, word-wrapping text area that blends into a background of colour bg. */
	public static JTextArea createJTextArea(String text, Color bg) {
		JTextArea t = new JTextArea(text);
		t.setEditable(false);
		// Not focusable, so the keypad's focus passes over the text to the dialog's buttons.
		t.setFocusable(false);
		// The word-wrap style takes effect only once the caller turns line wrap on, as InfoDlg and
		// LongMessageOKCancelDlg do.
		t.setWrapStyleWord(true);
		t.setBackground(bg);
		t.setFont(SIZE11);
		return t;
	}
}
