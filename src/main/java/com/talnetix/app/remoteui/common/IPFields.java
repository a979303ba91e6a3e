package com.talnetix.app.remoteui.common;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An IPv4 address as four octet fields (0-255 each); an empty octet reads as 0.
 */
public class IPFields extends JPanel {
	private static final long serialVersionUID = 1L;

	private IntegerField[] octets = new IntegerField[4];

	public IPFields() {
		super(new FlowLayout(FlowLayout.LEADING, 0, 0));
		for (int i = 0; i < 4; i++) {
			octets[i] = new IntegerField(3);
			octets[i].setMaxValue(255);
			if (i > 0) {
				add(new JLabel("."));
			}
			add(octets[i]);
		}
	}

	public String getAddress() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			sb.append(i > 0 ? "." : "").append(octets[i].getIntValue());
		}
		return sb.toString();
	}

	/** Fills the octets from a dotted address; anything else clears them. */
	public void setAddress(String address) {
		String[] parts = address == null ? new String[0] : address.trim().split("\\.");
		for (int i = 0; i < 4; i++) {
			octets[i].setText(parts.length == 4 && octets[i].accepts(parts[i]) ? parts[i] : "");
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < 4; i++) {
			octets[i].setEnabled(enabled);
		}
	}
}
