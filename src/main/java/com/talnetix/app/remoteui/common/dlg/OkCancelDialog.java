/*
 * Base class for modal input dialogs: a subclass builds its form, hands it to setForm and
 * implements check. One listener serves both buttons. On OK it runs check, and a returned message
 * is shown while the dialog stays open; otherwise ok is set and the dialog disposed. Cancel
 * disposes with ok left false. Because the dialog is modal, showing it blocks until dispose, and
 * isOk then gives the outcome.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** Modal dialog over a form with OK and Cancel; OK closes it only when check() passes. */
abstract class OkCancelDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private boolean ok;

	OkCancelDialog(Frame owner, String title) {
		super(owner, title, true);
	}

	/**
	 * Call this once the form is complete, because pack sizes the dialog to the form as it is at
	 * that moment.
	 */
	void setForm(JComponent form) {
		final JButton okBtn = new JButton(Messages.getString("RemoteUI.OK"));
		JButton cancelBtn = new JButton(Messages.getString("RemoteUI.Cancel"));
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == okBtn) {
					String error = check();
					if (error != null) {
						JOptionPane.showMessageDialog(OkCancelDialog.this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
						return;
					}
					// ok is set only after check passes, so Cancel or closing the window leaves it
					// false.
					ok = true;
				}
				dispose();
			}
		};
		okBtn.addActionListener(l);
		cancelBtn.addActionListener(l);
		JPanel buttons = new JPanel();
		buttons.add(okBtn);
		buttons.add(cancelBtn);
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(form, BorderLayout.CENTER);
		p.add(buttons, BorderLayout.SOUTH);
		setContentPane(p);
		// Enter presses OK, so it also runs check.
		getRootPane().setDefaultButton(okBtn);
		pack();
		setLocationRelativeTo(getOwner());
	}

	/** @return the message saying why the input is refused, or null when it is fine */
	abstract String check();

	boolean isOk() {
		return ok;
	}
}
