package com.talnetix.app.embeddedui.common.dlg;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.SwPanel;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;
import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Uses an information dialog (a banner or a progress box) from any thread: every call is
 * carried out on the Swing event thread, in call order. The dialog counts as in progress from
 * the creation of this object until it is closed. Once completed, it keeps its completion
 * text even if a show call comes after (a task may end before its dialog is shown).
 */
public class InfoDlgUser {

	private final Frame owner;

	private final boolean modal;

	private volatile boolean inProgress = true;

	private boolean showOKButton = false;

	private boolean completed = false;

	private InfoDlg dlg;

	/** @param modal true for a box that blocks the screen while it is up (a long task) */
	public InfoDlgUser(Frame owner, boolean modal) {
		this.owner = owner;
		this.modal = modal;
	}

	public boolean isInProgress() {
		return inProgress;
	}

	public void setShowOKButton(final boolean show) {
		later(new Runnable() {
			public void run() {
				if (completed)
					return;
				showOKButton = show;
				if (dlg != null)
					dlg.btnOk.setVisible(show);
			}
		});
	}

	public void showDlg(final String title, final String heading, final String msg) {
		later(new Runnable() {
			public void run() {
				if (completed)
					return;
				InfoDlg d = dlg();
				d.setTitle(title);
				d.lblHeading.setText(heading);
				d.txtMessage.setText(msg);
				if (!d.isVisible() && inProgress)
					d.setVisible(true);
			}
		});
	}

	/** Shows the dialog with the message as its heading and no OK button, as for a long task. */
	public void guiShowDlg(String msg) {
		setShowOKButton(false);
		showDlg(Messages.getTitleString("InfoDlgUser.Please_wait"), msg, "");
	}

	public void updateStatus(final String status) {
		later(new Runnable() {
			public void run() {
				dlg().txtMessage.setText(status);
			}
		});
	}

	/** Shows that the task has ended: title (also as heading), message and an OK button to close it. */
	public void guiCompleteDlg(final String title, final String msg) {
		later(new Runnable() {
			public void run() {
				completed = true;
				InfoDlg d = dlg();
				d.setTitle(title);
				d.lblHeading.setText(title);
				d.txtMessage.setText(msg);
				d.btnOk.setVisible(true);
				d.btnOk.grabFocus();
				if (!d.isVisible() && inProgress)
					d.setVisible(true);
			}
		});
	}

	public void guiCloseDlg() {
		inProgress = false;
		later(new Runnable() {
			public void run() {
				if (dlg != null)
					dlg.dispose();
			}
		});
	}

	public void closeDlg() {
		guiCloseDlg();
	}

	private void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	private InfoDlg dlg() {
		if (dlg == null)
			dlg = new InfoDlg();
		return dlg;
	}

	private class InfoDlg extends SwDlg implements TRKeyListener {
		private static final long serialVersionUID = 1L;

		final JLabel lblHeading = LabelGenerator.createJHeading("");

		final JTextArea txtMessage;

		final SwButton btnOk = new SwButton(Messages.getString("MessageOkDlg.Ok_5"));

		InfoDlg() {
			super(owner, "");
			setModal(modal);
			setSize(420, 160);
			txtMessage = LabelGenerator.createJTextArea("", getBackground());
			txtMessage.setLineWrap(true);
			lblHeading.setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));
			txtMessage.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));
			btnOk.setPreferredSize(new Dimension(90, 25));
			btnOk.setOkButton(true);
			btnOk.setVisible(showOKButton);
			SwPanel buttons = new SwPanel();
			buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
			buttons.add(btnOk);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(lblHeading, BorderLayout.NORTH);
			getContentPane().add(txtMessage, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			addNavigateListener(this);
		}

		public void trKeyPressed(TRKeyEvent e) {
			if (e.isSelectKey() && btnOk.isVisible() && btnOk.hasFocus()) {
				inProgress = false;
				dispose();
			}
		}

		protected void setDefaultFocus() {
			if (btnOk.isVisible())
				btnOk.grabFocus();
		}

		/** A banner or progress box stays up when the session times out. */
		public boolean onSessionTimout() {
			return false;
		}
	}
}
