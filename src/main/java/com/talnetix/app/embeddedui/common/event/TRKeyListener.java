package com.talnetix.app.embeddedui.common.event;

/**
 * Receives the navigation keys of the recorder's keypad (select, up, down, menu).
 */
public interface TRKeyListener {

	public void trKeyPressed(TRKeyEvent e);
}
