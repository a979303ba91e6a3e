package com.talnetix.app.embeddedui.common.security;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JPasswordField;

/**
 * Tells whether a password box (a window asking for a PIN) is open on the screen.
 */
public class PasswordChecker {

	private PasswordChecker() {
	}

	public static boolean isBoxOpen() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i].isShowing() && hasPasswordField(windows[i]))
				return true;
		}
		return false;
	}

	private static boolean hasPasswordField(Container c) {
		Component[] cs = c.getComponents();
		for (int i = 0; i < cs.length; i++) {
			if (cs[i] instanceof JPasswordField && cs[i].isShowing())
				return true;
			if (cs[i] instanceof Container && hasPasswordField((Container) cs[i]))
				return true;
		}
		return false;
	}
}
