package com.talnetix.app.embeddedui.common;

import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Dialog of the touch-screen UI, modal unless set otherwise and centred on its owner; only its
 * own buttons (or a session time-out) close it. While it is shown, the keypad's navigation keys
 * pressed in it go to its TRKeyListeners, and tapping one of its SwButtons focuses it and
 * presses select. A listener's IllegalArgumentException (a refused value) is shown in a
 * MessageOkDlg.
 */
public abstract class SwDlg extends JDialog {
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger("com.talnetix.app.embeddedui.common");

	private final Vector listeners = new Vector();

	private boolean buttonsWired = false;

	private final KeyEventDispatcher dispatcher = new KeyEventDispatcher() {
		public boolean dispatchKeyEvent(KeyEvent e) {
			if (e.getID() != KeyEvent.KEY_PRESSED || !isShowing())
				return false;
			Component c = e.getComponent();
			if (c != SwDlg.this && SwingUtilities.getWindowAncestor(c) != SwDlg.this)
				return false;
			TRKeyEvent ne = TRKeyEvent.fromKeyEvent(e);
			if (ne == null)
				return false;
			// consumed here, the key reaches no AWTEventListener: it is the session's input all the same
			SessionManager.getInstance().eventDispatched(e);
			fireKey(ne);
			return true;
		}
	};

	public SwDlg(Frame owner, String title) {
		super(owner, title, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public SwDlg(Dialog owner, String title) {
		super(owner, title, true);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public void addNavigateListener(TRKeyListener l) {
		listeners.add(l);
	}

	protected void fireKey(TRKeyEvent e) {
		Object[] ls = listeners.toArray();
		try {
			for (int i = 0; i < ls.length; i++)
				((TRKeyListener) ls[i]).trKeyPressed(e);
		} catch (IllegalArgumentException ex) {
			logger.info("Value refused: " + ex.getMessage());
			new MessageOkDlg(this, Messages.getString("SwDlg.Invalid_value"), ex.getMessage()).setVisible(true);
		}
	}

	public void setVisible(boolean b) {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		kfm.removeKeyEventDispatcher(dispatcher);
		if (b && !isVisible()) {
			setLocationRelativeTo(getOwner());
			kfm.addKeyEventDispatcher(dispatcher);
			wireButtons(getContentPane());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setDefaultFocus();
					onOpen();
				}
			});
		}
		super.setVisible(b);
		if (!isVisible())
			kfm.removeKeyEventDispatcher(dispatcher);
	}

	public void dispose() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
		super.dispose();
	}

	/** A tap on a SwButton focuses it and then presses select, as the keypad would. */
	private void wireButtons(Container c) {
		if (buttonsWired && c == getContentPane())
			return;
		buttonsWired = true;
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof SwButton) {
				final SwButton b = (SwButton) cs[i];
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (b.hasFocus()) {
							pressSelect();
							return;
						}
						// an inactive dialog (a banner under another box) gets the focus after the tap
						b.addFocusListener(new FocusAdapter() {
							public void focusGained(FocusEvent fe) {
								b.removeFocusListener(this);
								pressSelect();
							}
						});
						b.requestFocus();
					}
				});
			} else if (cs[i] instanceof Container) {
				wireButtons((Container) cs[i]);
			}
		}
	}

	private void pressSelect() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				fireKey(TRKeyEvent.select());
			}
		});
	}

	/** Gives the focus to the dialog's first control when it opens; subclasses choose another. */
	protected void setDefaultFocus() {
		Component c = getFocusTraversalPolicy().getDefaultComponent(this);
		if (c != null)
			c.requestFocusInWindow();
	}

	/** Called when the dialog has opened, after setDefaultFocus. */
	protected void onOpen() {
	}

	/**
	 * Called by SessionManager when the session times out while the dialog is open.
	 * @return true to close the dialog (the default), false to keep it open
	 */
	public boolean onSessionTimout() {
		return true;
	}
}
