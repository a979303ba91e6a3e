package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.AbstractDocument;

/**
 * Text field for a number typed on the keypad: digits only, at most maxDigits of them. With
 * clear-on-first-keystroke, the first digit typed after the field gains focus replaces its text.
 */
public class SwAnyNumberField extends JTextField {
	private static final long serialVersionUID = 1L;

	private final int maxDigits;

	private boolean clearOnFirstKeyStroke;

	private boolean firstKeyStroke;

	public SwAnyNumberField(int maxDigits) {
		super(maxDigits);
		this.maxDigits = maxDigits;
		setFont(LabelGenerator.TABLE_TEXT_FONT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			public void insertString(FilterBypass fb, int off, String s, AttributeSet a) throws BadLocationException {
				replace(fb, off, 0, s, a);
			}

			public void replace(FilterBypass fb, int off, int len, String s, AttributeSet a) throws BadLocationException {
				if (s == null)
					s = "";
				if (firstKeyStroke && s.length() > 0) {
					firstKeyStroke = false;
					off = 0;
					len = fb.getDocument().getLength();
				}
				String old = fb.getDocument().getText(0, fb.getDocument().getLength());
				String text = old.substring(0, off) + s + old.substring(off + len);
				if (accept(text))
					fb.replace(off, len, s, a);
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				firstKeyStroke = clearOnFirstKeyStroke;
			}
		});
	}

	/** Whether the field may hold text: digits only, at most maxDigits. */
	protected boolean accept(String text) {
		if (text.length() > maxDigits)
			return false;
		for (int i = 0; i < text.length(); i++)
			if (!Character.isDigit(text.charAt(i)))
				return false;
		return true;
	}

	public void setClearOnFirstkeyStroke(boolean clear) {
		this.clearOnFirstKeyStroke = clear;
	}

	/** @throws NumberFormatException when the field is empty */
	public int getNumber() {
		return Integer.parseInt(getText().trim());
	}
}
