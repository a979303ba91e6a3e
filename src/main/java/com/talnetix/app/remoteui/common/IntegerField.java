package com.talnetix.app.remoteui.common;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a whole number: an edit that would leave anything but digits, or a number
 * above the maximum, is refused. An empty field reads as the minimum (default 0).
 */
public class IntegerField extends JTextField {
	private static final long serialVersionUID = 1L;

	private int minValue = 0;
	private int maxValue = Integer.MAX_VALUE;

	public IntegerField(int columns) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int off, String s, AttributeSet a) throws BadLocationException {
				replace(fb, off, 0, s, a);
			}

			public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a) throws BadLocationException {
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				if (accepts(old.substring(0, off) + (s == null ? "" : s) + old.substring(off + len))) {
					fb.replace(off, len, s, a);
				}
			}
		});
	}

	boolean accepts(String text) {
		if (text.length() == 0) {
			return true;
		}
		if (!text.matches("[0-9]{1,10}")) {
			return false;
		}
		return Long.parseLong(text) <= maxValue;
	}

	public void setMinValue(int min) { minValue = min; }
	public void setMaxValue(int max) { maxValue = max; }

	public void setIntValue(int value) {
		setText(Integer.toString(value));
	}

	public int getIntValue() {
		String t = getText();
		return t.length() == 0 ? minValue : Integer.parseInt(t);
	}
}
