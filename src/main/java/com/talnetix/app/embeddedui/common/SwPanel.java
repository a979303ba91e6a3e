package com.talnetix.app.embeddedui.common;

import javax.swing.JPanel;

/**
 * Panel of the touch-screen UI; it follows the screen's layout direction.
 */
public class SwPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public SwPanel() {
		applyComponentOrientation(EmbedConstants.getOrientation());
	}
}
