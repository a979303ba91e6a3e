package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.common.util.LabelGenerator;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button of the touch-screen UI. A dialog marks its OK and Cancel buttons so that the menu key
 * can jump to them (TabSequence.tabToOkCancel).
 */
public class SwButton extends JButton {
	private static final long serialVersionUID = 1L;

	private boolean okButton;

	private boolean cancelButton;

	public SwButton(String text) {
		super(text);
		setFont(LabelGenerator.SIZE11BOLD);
	}

	/** @param iconFile an image of the embedded UI's images folder */
	public SwButton(String text, String iconFile) {
		this(text);
		URL url = SwButton.class.getResource("images/" + iconFile);
		if (url != null)
			setIcon(new ImageIcon(url));
	}

	public boolean isOkButton() {
		return okButton;
	}

	public void setOkButton(boolean okButton) {
		this.okButton = okButton;
	}

	public boolean isCancelButton() {
		return cancelButton;
	}

	public void setCancelButton(boolean cancelButton) {
		this.cancelButton = cancelButton;
	}
}
