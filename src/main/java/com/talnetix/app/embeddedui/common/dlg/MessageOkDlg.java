/*
 * Shows a dialog with a heading label and a wrapping text area above one centred OK button, which
 * the select key closes. Each constructor first creates the two text components, either empty or
 * from the given heading and message, and then calls init, which lays them out and builds the
 * button. The setters can change the text after construction. Key presses reach trKeyPressed
 * because init registers the dialog as its own navigate listener, and setDefaultFocus puts focus
 * on the button.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.LanguageBundle;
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class MessageOkDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = 2916733459799076866L;

	private JLabel lblHeading;

	private JTextArea lblMessage;

	/**
	 * Protected, so subclasses can reach the button; it is created in init, so it stays null until
	 * init has run.
	 */
	protected SwButton btnOk;

	private TabSequence tabSequence;

	public MessageOkDlg(SwDlg owner) {
		// All four constructors use the same title key; they differ only in owner type and initial
		// text.
		super(owner, Messages.getTitleString("MessageOkDlg.Message_1")); // //$NON-NLS-1$

		lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
		// The text area is given the dialog's own background colour.
		lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$

		// Must run after both text components exist, because init configures and lays out
		// lblHeading and lblMessage.
		init();
	}

	public MessageOkDlg(SwDlg owner, String heading, String message) {
		super(owner, Messages.getTitleString("MessageOkDlg.Message_1")); // //$NON-NLS-1$

		lblHeading = LabelGenerator.createJHeading(heading);
		lblMessage = LabelGenerator.createJTextArea(message, getBackground());

		init();
	}

	public MessageOkDlg(Frame owner) {
		super(owner, Messages.getTitleString("MessageOkDlg.Message_1")); // //$NON-NLS-1$

		lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
		lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$

		init();
	}

	public MessageOkDlg(Frame owner, String heading, String message) {
		super(owner, Messages.getTitleString("MessageOkDlg.Message_1")); // //$NON-NLS-1$

		lblHeading = LabelGenerator.createJHeading(heading);
		lblMessage = LabelGenerator.createJTextArea(message, getBackground());

		init();
	}

	private void init() {
		setSize(420, 145);

		// Only the heading is right-aligned for right-to-left languages; the message area's
		// alignment is left unchanged.
		if (LanguageBundle.getInstance().isRightToLeft())
			lblHeading.setHorizontalAlignment(SwingConstants.RIGHT);

		lblMessage.setLineWrap(true);

		SwPanel infoPanel = new SwPanel();
		infoPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		// Insets are top 20, left 15, bottom 10, right 15 pixels.
		c.insets = new Insets(20, 15, 10, 15);
		infoPanel.add(lblHeading, c);

		// The same constraints object is reused, so weightx stays 1 from the heading row and the
		// message row also stretches across the width.
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 20, 20, 20);
		infoPanel.add(lblMessage, c);

		btnOk = new SwButton(Messages.getString("MessageOkDlg.Ok_5")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		SwPanel buttonPanel = new SwPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(btnOk);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Without this registration trKeyPressed would never be called and the select key could
		// not close the dialog.
		addNavigateListener(this);

		// The sequence holds only the OK button, and trKeyPressed never moves through it.
		tabSequence = new TabSequence();
		tabSequence.add(btnOk);
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		// The dialog closes only while the button is visible; if btnOk is hidden, the select key
		// does nothing, and every other key is ignored.
		if (ne.isSelectKey() && btnOk.isVisible())
			dispose();
	}

	public void setHeading(String heading) {
		lblHeading.setText(heading);
	}

	public void setMessage(String message) {
		lblMessage.setText(message);
	}

	@Override
	protected void setDefaultFocus() {
		btnOk.grabFocus();
	}
}
