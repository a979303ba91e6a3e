/*
 * Shows a modal wait dialog with an endless progress bar; only the calling code can close it, by
 * disposing it. The optional Cancel button gets no listener here, so callers attach one through
 * getCancelButton. setText moves the label change onto the event thread and repacks, so a longer
 * message still fits.
 */
package com.talnetix.app.remoteui.common.dlg;

import com.talnetix.app.common.property.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/** Modal "please wait" dialog with a message, a running bar and optionally Cancel. */
public class ProgressDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JLabel label = new JLabel();
	private JButton cancel = new JButton(Messages.getString("RemoteUI.Cancel"));

	public ProgressDialog(Frame owner, String text, boolean allowCancel) {
		super(owner, true);
		// The window's close box does nothing, so the user cannot dismiss the dialog while the
		// task runs.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		JPanel p = new JPanel(new BorderLayout(10, 10));
		p.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		label.setText(text);
		p.add(label, BorderLayout.NORTH);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		p.add(bar, BorderLayout.CENTER);
		if (allowCancel) {
			JPanel b = new JPanel();
			b.add(cancel);
			p.add(b, BorderLayout.SOUTH);
		}
		setContentPane(p);
		pack();
		setLocationRelativeTo(owner);
	}

	public AbstractButton getCancelButton() {
		return cancel;
	}

	/** May be called from any thread. */
	public void setText(final String text) {
		// invokeLater keeps the Swing change on the event thread when a worker thread reports
		// progress.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setText(text);
				pack();
			}
		});
	}
}
