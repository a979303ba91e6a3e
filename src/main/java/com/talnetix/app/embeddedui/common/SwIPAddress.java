package com.talnetix.app.embeddedui.common;

import java.awt.FlowLayout;

import javax.swing.JLabel;

/**
 * An IPv4 address as four octet fields (0 to 255). An empty octet counts as 0, so an empty
 * address reads "0.0.0.0".
 */
public class SwIPAddress extends SwPanel {
	private static final long serialVersionUID = 1L;

	private final SwAnyNumberField[] octets = new SwAnyNumberField[4];

	public SwIPAddress() {
		setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
		for (int i = 0; i < 4; i++) {
			octets[i] = new SwAnyNumberField(3) {
				private static final long serialVersionUID = 1L;

				protected boolean accept(String text) {
					// The && runs parseInt only on text the base field has already accepted; empty
					// text passes, so an octet can be erased while typing.
					return super.accept(text) && (text.length() == 0 || Integer.parseInt(text) <= 255);
				}
			};
			if (i > 0)
				add(new JLabel("."));
			add(octets[i]);
		}
	}

	public void setClearOnFirstKeystroke(boolean clear) {
		for (int i = 0; i < 4; i++)
			octets[i].setClearOnFirstkeyStroke(clear);
	}

	public SwAnyNumberField getIP1() {
		return octets[0];
	}

	public SwAnyNumberField getIP2() {
		return octets[1];
	}

	public SwAnyNumberField getIP3() {
		return octets[2];
	}

	public SwAnyNumberField getIP4() {
		return octets[3];
	}

	/** Shows a dotted address; missing or invalid octets are left empty. */
	public void setIP(String ip) {
		// The dot is escaped because split takes a regex; "10.0.1" gives three parts and leaves
		// the fourth field empty, and any part after the fourth is ignored.
		String[] parts = ip.trim().split("\\.");
		for (int i = 0; i < 4; i++) {
			octets[i].setText("");
			if (i < parts.length)
				octets[i].setText(parts[i].trim());
		}
	}

	public String getIP() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			String t = octets[i].getText().trim();
			if (i > 0)
				sb.append('.');
			sb.append(t.length() == 0 ? "0" : Integer.toString(Integer.parseInt(t)));
		}
		return sb.toString();
	}
}
