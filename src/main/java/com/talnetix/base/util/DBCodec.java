package com.talnetix.base.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodes texts such as folder paths into database keys that hold no quotes, separators or
 * spaces (UTF-8 %-escaping), and back.
 */
public class DBCodec {

	private DBCodec() {
	}

	public static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
