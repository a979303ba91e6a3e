package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Field that shows one of a list of values, each as its display text (pairs {text, value}).
 * Left and right step through the list. With a number key size above 0, a number of at most
 * that many digits can also be typed; otherwise the text cannot be typed.
 */
public class SwTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	private final String[][] values;

	private int numberKeySize = 0;

	/** True while the document changes because of a user's keystroke rather than setText. */
	private boolean typing = true;

	public SwTextField(String[][] values) {
		super(maxTextLength(values));
		this.values = values;
		setFont(LabelGenerator.TABLE_TEXT_FONT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int off, String s, AttributeSet a) throws BadLocationException {
				replace(fb, off, 0, s, a);
			}

			public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a) throws BadLocationException {
				if (typing && !acceptTyped(fb.getDocument().getText(0, fb.getDocument().getLength()), off, len, s))
					return;
				fb.replace(off, len, s, a);
			}

			public void remove(FilterBypass fb, int off, int len) throws BadLocationException {
				if (!typing || numberKeySize > 0)
					fb.remove(off, len);
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT) {
					step(e.getKeyCode() == KeyEvent.VK_RIGHT ? 1 : -1);
					e.consume();
				}
			}
		});
	}

	private static int maxTextLength(String[][] values) {
		int n = 2;
		for (int i = 0; i < values.length; i++)
			n = Math.max(n, values[i][0].length());
		return n;
	}

	private boolean acceptTyped(String old, int off, int len, String s) {
		String text = old.substring(0, off) + (s == null ? "" : s) + old.substring(off + len);
		if (numberKeySize <= 0 || text.length() > numberKeySize)
			return false;
		for (int i = 0; i < text.length(); i++)
			if (!Character.isDigit(text.charAt(i)))
				return false;
		return true;
	}

	public void setText(String t) {
		typing = false;
		try {
			super.setText(t);
		} finally {
			typing = true;
		}
	}

	public void setNumberKeySize(int digits) {
		this.numberKeySize = digits;
	}

	/** Shows the display text of the value, or the value itself when the list lacks it. */
	public void setTextByValue(String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i][1].equals(value)) {
				setText(values[i][0]);
				return;
			}
		}
		setText(value);
	}

	public void setTextByValue(int value) {
		setTextByValue(Integer.toString(value));
	}

	/** The value of the shown text: the listed value it displays, or the typed text itself. */
	private String getActualValue() {
		String t = getText().trim();
		for (int i = 0; i < values.length; i++)
			if (values[i][0].equals(t))
				return values[i][1];
		return t;
	}

	/** The value as a number; an empty field gives 0. */
	public int getActualIntValue() {
		String v = getActualValue();
		return v.length() == 0 ? 0 : Integer.parseInt(v);
	}

	/** Shows the next (or previous) listed value after the one shown, wrapping around. */
	private void step(int dir) {
		if (values.length == 0)
			return;
		String v = getActualValue();
		int idx = -1;
		for (int i = 0; i < values.length; i++)
			if (values[i][1].equals(v))
				idx = i;
		idx = (idx < 0) ? (dir > 0 ? 0 : values.length - 1) : (idx + dir + values.length) % values.length;
		setText(values[idx][0]);
	}
}
