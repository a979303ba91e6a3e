/*
 * Checks that keypad keys, turned into TRKeyEvents, move focus through a TabSequence. Down and up
 * skip disabled buttons and wrap at either end, and the menu key alternates between the OK and
 * Cancel buttons.
 */
package com.talnetix.app.embeddedui.common.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.embeddedui.common.SwButton;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;

import java.awt.Component;
import java.awt.event.KeyEvent;

import org.junit.Test;

/** Keypad keys driving a TabSequence, with focus simulated (no screen). */
public class NavigationTest {

	/**
	 * Button reads and writes this in place of real focus, so TabSequence sees focus change
	 * without a window.
	 */
	static Component focused;

	static class Button extends SwButton {
		Button(String t) { super(t); }
		public boolean hasFocus() { return focused == this; }
		public boolean requestFocusInWindow() { focused = this; return true; }
		public void requestFocus() { focused = this; }
	}

	/**
	 * Only down, up and menu keys act on the sequence; any other key does nothing.
	 */
	private static void press(TabSequence seq, int keyCode) {
		TRKeyEvent e = TRKeyEvent.fromKeyEvent(new KeyEvent(new Button("k"), KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		if (e.isDownKey())
			seq.tabDown();
		else if (e.isUpKey())
			seq.tabUp();
		else if (e.isMenuKey())
			seq.tabToOkCancel();
	}

	@Test
	public void keysMoveThroughSequenceSkippingDisabled() {
		Button first = new Button("1"), disabled = new Button("2"), third = new Button("3");
		Button ok = new Button("ok"), cancel = new Button("c");
		disabled.setEnabled(false);
		ok.setOkButton(true);
		cancel.setCancelButton(true);
		TabSequence seq = new TabSequence();
		seq.add(first);
		seq.add(disabled);
		seq.add(third);
		seq.add(ok);
		seq.add(cancel);

		focused = first;
		press(seq, KeyEvent.VK_DOWN);
		assertSame(third, focused);
		press(seq, KeyEvent.VK_UP);
		assertSame(first, focused);
		// Up from the first button wraps to the last one, Cancel, and down from there wraps back
		// to the first.
		press(seq, KeyEvent.VK_UP);
		assertSame(cancel, focused);
		press(seq, KeyEvent.VK_DOWN);
		assertSame(first, focused);
		// ESCAPE counts as the menu key here: the first press goes to OK, and the next one to
		// Cancel.
		press(seq, KeyEvent.VK_ESCAPE);
		assertSame(ok, focused);
		press(seq, KeyEvent.VK_ESCAPE);
		assertSame(cancel, focused);

		assertTrue(TRKeyEvent.fromKeyEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n')).isSelectKey());
		// A key with no keypad meaning yields no event at all.
		assertNull(TRKeyEvent.fromKeyEvent(new KeyEvent(ok, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a')));
	}
}
