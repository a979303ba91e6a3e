package com.talnetix.app.remoteui.configure;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remoteui.TRLanApplicationControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A settings screen: the view's own panel with Apply and Restore below it. Apply sends the
 * view's settings through the ConfigureControl that loaded them; Restore shows them again.
 */
public abstract class BaseView extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected JPanel thePanel = new JPanel();
	protected TRLanApplicationControl control;
	ConfigureControl configure;
	private JButton btnApply = new JButton(Messages.getString("RemoteUI.Apply"));
	private JButton btnRestore = new JButton(Messages.getString("RemoteUI.Restore"));

	public BaseView(TRLanApplicationControl control) {
		super(new BorderLayout());
		this.control = control;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(btnApply);
		buttons.add(btnRestore);
		add(thePanel, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		btnApply.addActionListener(this);
		btnRestore.addActionListener(this);
		allowUpdate(false);
	}

	public abstract void enableView(boolean enable);

	/** Apply and Restore are offered only while the view holds settings loaded from the recorder. */
	public void allowUpdate(boolean allow) {
		btnApply.setEnabled(allow);
		btnRestore.setEnabled(allow);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == btnApply) {
			configure.apply(this);
		} else if (ae.getSource() == btnRestore) {
			handleRestore();
		}
	}

	/** @return 0 when the settings were sent and accepted, 2 when refused or not sent */
	abstract int handleApply(Connection con, String[] lineIds) throws com.talnetix.base.exception.SecurityException,
			ConnectionException, RemoteException;

	abstract void handleRestore();
}
