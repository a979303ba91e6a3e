/*
 * Shows a one-field form for a call server address. OkCancelDialog calls check on OK, so the
 * dialog closes only when isIPv4 accepts the trimmed text, and getIPAddress then returns it.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.common.FormPanel;

import java.awt.Frame;

import javax.swing.JTextField;

/** Asks for the IPv4 address of a call server. */
public class AddCallServerDlg extends OkCancelDialog {
	private static final long serialVersionUID = 1L;

	private JTextField ip = new JTextField(15);

	public AddCallServerDlg(Frame owner) {
		super(owner, Messages.getString("RemoteUI.AddCallServer"));
		FormPanel form = new FormPanel();
		form.addComponentLine(Messages.getString("VoipSettingsView.IPAddress"), ip);
		form.finishedAddingComponents(true);
		setForm(form);
	}

	String check() {
		return isIPv4(getIPAddress()) ? null : Messages.getString("RemoteUI.InvalidIP");
	}

	static boolean isIPv4(String s) {
		if (!s.matches("[0-9]{1,3}(\\.[0-9]{1,3}){3}")) {
			return false;
		}
		String[] p = s.split("\\.");
		for (int i = 0; i < 4; i++) {
			if (Integer.parseInt(p[i]) > 255) {
				return false;
			}
		}
		return true;
	}

	public boolean isOKButtonPressed() {
		return isOk();
	}

	public String getIPAddress() {
		return ip.getText().trim();
	}
}
