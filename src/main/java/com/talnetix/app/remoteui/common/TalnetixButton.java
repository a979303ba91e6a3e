/*
 * Subclasses JButton with one constructor that takes an ImageIcon and sets no text.
 */
package com.talnetix.app.remoteui.common;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/** An icon button. */
public class TalnetixButton extends JButton {
	private static final long serialVersionUID = 1L;

	public TalnetixButton(ImageIcon icon) {
		super(icon);
	}
}
