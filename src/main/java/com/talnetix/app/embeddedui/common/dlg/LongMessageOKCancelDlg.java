/*
 * Lays out a heading above a wrapping message, with OK and Cancel centred in a row below. Keypad
 * keys arrive through trKeyPressed: up and down move the focus between the two buttons through
 * tabSequence, menu jumps to them, and select on a focused button records which one it was and
 * disposes the dialog. The caller fills in the texts, shows the dialog and reads isOK once
 * setVisible returns.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Question with a heading, a long wrapping message and OK and Cancel buttons; isOK tells the
 * answer after it closes.
 */
public class LongMessageOKCancelDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = 1L;

	private final JLabel lblHeading = LabelGenerator.createJHeading("");

	private final JTextArea txtMessage;

	private final SwButton btnOk = new SwButton(Messages.getString("LongMessageOKCancelDlg.OK"));

	private final SwButton btnCancel = new SwButton(Messages.getString("LongMessageOKCancelDlg.Cancel"));

	private final TabSequence tabSequence = new TabSequence();

	/**
	 * Set only when select closes the dialog, so a dialog closed in any other way reads as Cancel.
	 */
	private boolean ok = false;

	private boolean focusOnCancel = false;

	public LongMessageOKCancelDlg(Frame owner, boolean modal) {
		super(owner, Messages.getTitleString("MessageOkDlg.Message_1"));
		// The base constructor makes the dialog modal; this replaces that with the caller's
		// choice. With false, setVisible returns at once and isOK read straight after is still
		// false.
		setModal(modal);
		setSize(440, 220);
		// The text area blends with the dialog's own background.
		txtMessage = LabelGenerator.createJTextArea("", getBackground());
		txtMessage.setLineWrap(true);
		lblHeading.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
		txtMessage.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);
		SwPanel buttons = new SwPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttons.add(btnOk);
		buttons.add(btnCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lblHeading, BorderLayout.NORTH);
		getContentPane().add(txtMessage, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The order added is the order up and down walk: OK, then Cancel.
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);
		addNavigateListener(this);
	}

	public void trKeyPressed(TRKeyEvent e) {
		if (e.isSelectKey()) {
			// Select with neither button focused is ignored and the dialog stays open.
			if (btnOk.hasFocus() || btnCancel.hasFocus()) {
				// A tapped button is focused before SwDlg presses select, so a tap and the keypad
				// both end here with the same answer.
				ok = btnOk.hasFocus();
				dispose();
			}
		} else if (e.isUpKey())
			tabSequence.tabUp();
		else if (e.isDownKey())
			tabSequence.tabDown();
		else if (e.isMenuKey())
			tabSequence.tabToOkCancel();
	}

	public void showOkButton(boolean show) {
		btnOk.setVisible(show);
		// The button is hidden and disabled together, and shown and enabled together.
		btnOk.setEnabled(show);
	}

	public void showCancelButton(boolean show) {
		btnCancel.setVisible(show);
		btnCancel.setEnabled(show);
	}

	public void setHeading(String heading) {
		lblHeading.setText(heading);
	}

	public void setMessage(String message) {
		txtMessage.setText(message);
	}

	/** Cancel gets the focus when the dialog opens (OK otherwise). */
	public void setFocusOnCancel() {
		focusOnCancel = true;
	}

	protected void setDefaultFocus() {
		// With focusOnCancel set but Cancel hidden, the focus falls through to OK; with OK hidden,
		// Cancel gets it whatever the flag.
		if (focusOnCancel && btnCancel.isVisible())
			btnCancel.grabFocus();
		else if (btnOk.isVisible())
			btnOk.grabFocus();
		else
			btnCancel.grabFocus();
	}

	/**
	 * Meaningful once a modal setVisible(true) has returned.
	 */
	public boolean isOK() {
		return ok;
	}
}
