package com.talnetix.app.embeddedui.common;

import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

/**
 * The user's session at the touch screen: it begins with a key press or a tap and times out
 * after the idle time-out of the SessionSettings (if sessions expire). At the time-out the
 * open dialogs are asked to close (SwDlg.onSessionTimout). Before any input there is no session.
 */
public class SessionManager implements AWTEventListener {

	private static Logger logger = Logger.getLogger("com.talnetix.app.embeddedui.common");

	private static SessionManager instance;

	private volatile long lastInput = -1;

	private boolean active = false;

	public static synchronized SessionManager getInstance() {
		if (instance == null)
			instance = new SessionManager();
		return instance;
	}

	private SessionManager() {
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		SafeTimer timer = new SafeTimer(true, "SessionManager");
		SafeTimerTask task = new SafeTimerTask("SessionTimeoutCheck") {
			public void run() {
				checkTimeout();
			}
		};
		task.setGUITask(true);
		task.setTimer(timer);
		timer.schedule(task, 1000, 1000);
	}

	public void eventDispatched(AWTEvent e) {
		if (e.getID() != KeyEvent.KEY_PRESSED && e.getID() != MouseEvent.MOUSE_PRESSED)
			return;
		lastInput = System.currentTimeMillis();
		synchronized (this) {
			if (!active) {
				active = true;
				RecorderStatusMgr.setUserLoggedIn(true);
				logger.info("Session started");
			}
		}
	}

	public boolean isSessionTimedOut() {
		long last = lastInput;
		if (last < 0)
			return true;
		SessionSettings ss = EmbeddedDB.getInstance().getSessionSettings();
		return ss.isSessionExpires() && System.currentTimeMillis() - last >= ss.getIdleTimeout();
	}

	/** Ends the session once it has timed out, closing the dialogs that agree. */
	void checkTimeout() {
		synchronized (this) {
			if (!active || !isSessionTimedOut())
				return;
			active = false;
		}
		logger.info("Session timed out");
		RecorderStatusMgr.setUserLoggedIn(false);
		Window[] ws = Window.getWindows();
		for (int i = 0; i < ws.length; i++) {
			if (ws[i] instanceof SwDlg && ws[i].isShowing() && ((SwDlg) ws[i]).onSessionTimout())
				ws[i].dispose();
		}
	}
}
