package com.talnetix.app.embeddedui.common.util;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread, then finished() on the Swing event thread.
 */
public abstract class SwingWorker {

	private final Object argument;

	public SwingWorker(Object arg) {
		this.argument = arg;
	}

	/** The work, off the event thread. */
	public abstract Object construct();

	/** Called on the event thread once construct() has returned. */
	public void finished() {
	}

	public Object getArgument() {
		return argument;
	}

	public void start() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					construct();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		}, "SwingWorker");
		t.setDaemon(true);
		t.start();
	}
}
