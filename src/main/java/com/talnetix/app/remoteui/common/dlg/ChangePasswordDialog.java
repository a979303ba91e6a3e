/*
 * Collects a new password. check always refuses an empty one. When confirm is set, a second field
 * is added and check also requires both fields to match. isConfirmed reports whether OK closed the
 * dialog.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;

import java.awt.Frame;

import javax.swing.JPasswordField;

/** Asks for a new administrator or user password, entered twice when confirm is set. */
public class ChangePasswordDialog extends OkCancelDialog {
	private static final long serialVersionUID = 1L;

	private JPasswordField pwd = new JPasswordField(10);
	private JPasswordField again = new JPasswordField(10);
	private boolean confirm;

	public ChangePasswordDialog(Frame owner, boolean admin, boolean confirm) {
		super(owner, Messages.getString(admin ? "RemoteUI.AdminPasswordTitle" : "RemoteUI.UserPasswordTitle"));
		this.confirm = confirm;
		FormPanel form = new FormPanel();
		form.addComponentLine(Messages.getString("RemoteUI.NewPassword"), pwd);
		if (confirm) {
			form.addComponentLine(Messages.getString("RemoteUI.ConfirmPassword"), again);
		}
		form.finishedAddingComponents(true);
		setForm(form);
	}

	String check() {
		if (getPassword().length() == 0) {
			return Messages.getString("RemoteUI.PasswordEmpty");
		}
		// The second field is compared only when confirm added it to the form; otherwise it stays
		// empty and unused.
		if (confirm && !getPassword().equals(new String(again.getPassword()))) {
			return Messages.getString("RemoteUI.PasswordsDiffer");
		}
		return null;
	}

	public boolean isConfirmed() {
		return isOk();
	}

	/**
	 * Reads only the first field; the confirmation field is read only inside check.
	 */
	public String getPassword() {
		return new String(pwd.getPassword());
	}
}
