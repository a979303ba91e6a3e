/*
 * Asks a question with Yes, No and Cancel buttons and records the button on which the select key
 * was pressed. The up and down keys move focus through the three buttons in tabSequence. On
 * select, trKeyPressed stores YES, NO or CANCEL in choice, based on whichever button has focus. It
 * then hides the dialog without disposing it, so the caller can read isYes, isNo or isCancel
 * afterwards. A session timeout records Cancel.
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

public class MessageYesNoCancelDlg extends SwDlg implements TRKeyListener {
	private static final long serialVersionUID = -5580130080977306561L;

	/**
	 * choice starts at the int default 0, which equals YES, so isYes returns true before any
	 * selection is made.
	 */
	private static final int YES = 0, NO = 1, CANCEL = 2;

	private JLabel lblHeading;

	private JTextArea lblMessage;

	private SwButton btnYes;

	private SwButton btnNo;

	private SwButton btnCancel;

	private int choice;

	private TabSequence tabSequence;

	/**
	 * Read only in setDefaultFocus, so setFocusOnNo must be called before that runs to have any
	 * effect.
	 */
	private boolean focusOnNo = false;

	public MessageYesNoCancelDlg(Frame owner) {
		super(owner, Messages.getTitleString("MessageYesNoCancelDlg.Message_1")); // //$NON-NLS-1$

		lblHeading = LabelGenerator.createJHeading(""); //$NON-NLS-1$
		lblMessage = LabelGenerator.createJTextArea("", getBackground()); //$NON-NLS-1$

		init();
	}

	private void init() {
		setSize(360, 138);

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
		c.insets = new Insets(20, 15, 10, 15);
		infoPanel.add(lblHeading, c);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 20, 20, 20);
		infoPanel.add(lblMessage, c);

		btnYes = new SwButton(Messages.getString("MessageYesNoCancelDlg.Yes_4")); //$NON-NLS-1$
		btnYes.setPreferredSize(new Dimension(90, 25));
		btnYes.setOkButton(true);

		btnNo = new SwButton(Messages.getString("MessageYesNoCancelDlg.No_5")); //$NON-NLS-1$
		btnNo.setPreferredSize(new Dimension(90, 25));
		// No and Cancel are both flagged as cancel buttons, and Yes as the OK button.
		btnNo.setCancelButton(true);

		btnCancel = new SwButton(Messages.getString("MessageYesNoCancelDlg.Cancel_6")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		SwPanel buttonPanel = new SwPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(btnYes);
		buttonPanel.add(btnNo);
		buttonPanel.add(btnCancel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		tabSequence = new TabSequence();
		tabSequence.add(btnYes);
		tabSequence.add(btnNo);
		tabSequence.add(btnCancel);
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			// If none of the three buttons has focus, choice keeps its earlier value (YES at
			// first), yet the dialog still hides.
			if (btnYes.hasFocus())
				choice = YES;
			else if (btnNo.hasFocus())
				choice = NO;
			else if (btnCancel.hasFocus())
				choice = CANCEL;

			// The dialog is hidden rather than disposed, and the recorded choice stays readable
			// through the is methods.
			setVisible(false);
		} else if (ne.isUpKey())
			tabSequence.tabUp();
		else if (ne.isDownKey())
			tabSequence.tabDown();
	}

	public void setFocusOnNo() {
		focusOnNo = true;
	}

	@Override
	public boolean onSessionTimout() {
		// Setting CANCEL here means a caller that checks after a timeout sees isCancel true and
		// isYes false.
		choice = CANCEL;
		return true;
	}

	@Override
	protected void setDefaultFocus() {
		// user might choose to set focus on "No"
		if (focusOnNo)
			btnNo.grabFocus();
		else
			btnYes.grabFocus();
	}

	public void setHeading(String heading) {
		lblHeading.setText(heading);
	}

	public void setMessage(String message) {
		lblMessage.setText(message);
	}

	/**
	 * Each check compares choice with one code, so exactly one of isYes, isNo and isCancel is true
	 * at any time.
	 */
	public boolean isCancel() {
		return choice == CANCEL;
	}

	public boolean isNo() {
		return choice == NO;
	}

	public boolean isYes() {
		return choice == YES;
	}
}
