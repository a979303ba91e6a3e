package com.talnetix.tech.util;

/**
 * Turns a hardware (MAC) address such as 00:D0:C9:93:6A:16 into the box's hardware key: six
 * groups of four hex digits, one per octet, each mixed with its position and the octet before.
 */
public class SimpleHexAddressEncrypter {

	private static final int[] KEY = { 0x5A17, 0x2C93, 0x7E41, 0x13D5, 0x6B28, 0x48EF };

	private static SimpleHexAddressEncrypter sInstance = new SimpleHexAddressEncrypter();

	private SimpleHexAddressEncrypter() {
	}

	public static SimpleHexAddressEncrypter getInstance() {
		return sInstance;
	}

	public String encrypt(String mac) {
		String hex = (mac == null) ? "" : mac.replaceAll("[:\\-\\s]", "");
		if (!hex.matches("[0-9A-Fa-f]{12}")) {
			throw new IllegalArgumentException("Not a hardware address: " + mac);
		}
		StringBuffer out = new StringBuffer(29);
		int prev = 0xA5;
		for (int i = 0; i < 6; i++) {
			int octet = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			int v = ((octet << 8) | (octet ^ prev)) ^ KEY[i];
			v = ((v * 0x9E37) + i * 0x3B) & 0xFFFF;
			prev = octet;
			if (i > 0) {
				out.append(' ');
			}
			String g = Integer.toHexString(v).toUpperCase();
			out.append("0000".substring(g.length())).append(g);
		}
		return out.toString();
	}
}
