/*
 * Edits two recent-calls settings held in EmbeddedDB: the update period and the number of records
 * to show. The constructor builds both fields and the buttons, sets the key navigation order and
 * calls retrieveSettings. The period is shown in seconds but kept in milliseconds:
 * retrieveSettings divides by 1000 and storeSettings multiplies by 1000. Select on OK runs
 * storeSettings, which fetches the settings object, updates both values and passes it back to
 * EmbeddedDB, while select on Cancel only disposes. focusLost on the records field replaces
 * unreadable values, or values below 1, with 50.
 */
package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.EmbedConstants;
import com.talnetix.app.embeddedui.common.FormPanel;
import com.talnetix.app.embeddedui.common.SwAnyNumberField;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwTextField;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;
import com.talnetix.app.embeddedui.common.util.TabSequence;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class RecentCallsSettingsDlg extends SwDlg implements TRKeyListener, FocusListener {
	private static final long serialVersionUID = 8352474386320691728L;

	private SwTextField txtUpdatePeriod;

	private SwAnyNumberField txtRecordsToShow;

	private SwButton btnOk;

	private SwButton btnCancel;

	private TabSequence tabSequence;

	public RecentCallsSettingsDlg(Frame owner) {
		super(owner, Messages.getTitleString("RecentCallsSettingsDlg.Recent_Calls_Settings")); //$NON-NLS-1$

		getContentPane().setLayout(new BorderLayout(5, 5));

		setSize(280, 160);

		JLabel lblUpdatePeriod = LabelGenerator.createJHeading(Messages
				.getString("RecentCallsSettingsDlg.Update_Period")); //$NON-NLS-1$
		txtUpdatePeriod = new SwTextField(EmbedConstants.getRECENT_CALLS_UPDATE_PERIOD());
		txtUpdatePeriod.setNumberKeySize(2);

		JLabel lblRecordsToShow = LabelGenerator.createJHeading(Messages
				.getString("RecentCallsSettingsDlg.Records_to_Show")); //$NON-NLS-1$
		txtRecordsToShow = new SwAnyNumberField(3);
		txtRecordsToShow.setClearOnFirstkeyStroke(true);

		// Only the records field is checked when focus leaves it; the update period field has no
		// such check.
		txtRecordsToShow.addFocusListener(this);

		FormPanel paramsPanel = new FormPanel(15, 15, 15, 15);
		paramsPanel.setColumns(2);

		paramsPanel.addComponentLine(lblUpdatePeriod, txtUpdatePeriod);
		paramsPanel.addComponentLine(lblRecordsToShow, txtRecordsToShow);
		paramsPanel.finishedAddingComponents(false);

		// The form is placed in NORTH, so it keeps its preferred height at the top and any spare
		// height is left empty.
		getContentPane().add(paramsPanel, BorderLayout.NORTH);

		btnOk = new SwButton(Messages.getString("RecentCallsSettingsDlg.OK")); //$NON-NLS-1$
		btnOk.setPreferredSize(new Dimension(90, 25));
		btnOk.setOkButton(true);

		btnCancel = new SwButton(Messages.getString("RecentCallsSettingsDlg.Cancel")); //$NON-NLS-1$
		btnCancel.setPreferredSize(new Dimension(90, 25));
		btnCancel.setCancelButton(true);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnOk);
		buttonPanel.add(btnCancel);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		addNavigateListener(this);

		tabSequence = new TabSequence();
		// The update period comes first in the sequence, matching the focus set in onOpen.
		tabSequence.add(txtUpdatePeriod);
		tabSequence.add(txtRecordsToShow);
		tabSequence.add(btnOk);
		tabSequence.add(btnCancel);

		retrieveSettings();
	}

	@Override
	public void trKeyPressed(TRKeyEvent ne) {
		if (ne.isSelectKey()) {
			if (btnOk.hasFocus()) {
				storeSettings();
				// Cancel only disposes, so nothing typed reaches EmbeddedDB unless OK is chosen.
				dispose();

			} else if (btnCancel.hasFocus()) {
				dispose();
			}
		} else if (ne.isUpKey())
			tabSequence.tabUp();
		else if (ne.isDownKey())
			tabSequence.tabDown();
		else if (ne.isMenuKey())
			tabSequence.tabToOkCancel();
	}

	// -------------------------------------------------------------
	// FocusListener methods
	// -------------------------------------------------------------

	@Override
	public void focusGained(FocusEvent event) {
	}

	@Override
	public void focusLost(FocusEvent event) {
		// Fallback count used whenever the entry cannot be read or is below 1.
		final int TO_SHOW = 50;

		int recordsToShow = 0;

		try {
			// getNumber can throw NumberFormatException, for example when the field holds text
			// that is not a number; the field is then reset to 50.
			recordsToShow = txtRecordsToShow.getNumber();
		} catch (NumberFormatException e) {
			txtRecordsToShow.setText(Integer.toString(TO_SHOW));
			return;
		}

		// For example, "0" is replaced by "50", while "25" is kept as it is.
		if (recordsToShow < 1)
			txtRecordsToShow.setText(Integer.toString(TO_SHOW));
	}

	@Override
	protected void onOpen() {
		// Starts focus on the update period field when the dialog opens.
		txtUpdatePeriod.requestFocusInWindow();
	}

	private void retrieveSettings() {
		RecentCallsSettings rcs = EmbeddedDB.getInstance().getRecentCallsSettings();

		// The stored period is in milliseconds, so a value of 30000 is shown as 30.
		txtUpdatePeriod.setTextByValue((int) (rcs.getUpdatePeriod() / 1000));
		txtRecordsToShow.setText(Integer.toString(rcs.getRecordsToShow()));
	}

	private void storeSettings() {
		RecentCallsSettings rcs = EmbeddedDB.getInstance().getRecentCallsSettings();

		// The reverse of retrieveSettings: an entry of 30 is stored as 30000 ms.
		rcs.setUpdatePeriod(txtUpdatePeriod.getActualIntValue() * 1000);
		rcs.setRecordsToShow(txtRecordsToShow.getNumber());

		// The updated settings object is passed back explicitly; changing it alone is not relied
		// on to save the values.
		EmbeddedDB.getInstance().setRecentCallsSettings(rcs);
	}
}
