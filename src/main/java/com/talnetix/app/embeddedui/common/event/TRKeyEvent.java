package com.talnetix.app.embeddedui.common.event;

import java.awt.event.KeyEvent;

/**
 * A keypad navigation key: select (Enter), up, down and menu (Escape).
 */
public class TRKeyEvent {

	private final int keyCode;

	private TRKeyEvent(int keyCode) {
		this.keyCode = keyCode;
	}

	/**
	 * The navigation event for a key press, or null when the key is no navigation key.
	 */
	public static TRKeyEvent fromKeyEvent(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_ESCAPE:
			return new TRKeyEvent(e.getKeyCode());
		default:
			return null;
		}
	}

	/** The select key, as pressed when a button is tapped. */
	public static TRKeyEvent select() {
		return new TRKeyEvent(KeyEvent.VK_ENTER);
	}

	public boolean isSelectKey() {
		return keyCode == KeyEvent.VK_ENTER;
	}

	public boolean isUpKey() {
		return keyCode == KeyEvent.VK_UP;
	}

	public boolean isDownKey() {
		return keyCode == KeyEvent.VK_DOWN;
	}

	public boolean isMenuKey() {
		return keyCode == KeyEvent.VK_ESCAPE;
	}
}
