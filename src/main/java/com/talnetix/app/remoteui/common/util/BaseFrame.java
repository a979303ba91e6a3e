package com.talnetix.app.remoteui.common.util;

import javax.swing.JFrame;

/** The remote manager's main window; the last one made is the owner of its dialogs. */
public class BaseFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private static BaseFrame frame;

	public BaseFrame(String title) {
		super(title);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		frame = this;
	}

	public static JFrame getFrame() {
		return frame;
	}
}
