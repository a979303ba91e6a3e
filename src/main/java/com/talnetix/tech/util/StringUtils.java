package com.talnetix.tech.util;

/**
 * Lenient C-style printf: %s and %d take the arguments in order, %% gives %, and any other or
 * unmatched % stays as it is (message texts such as "%d% full" would make String.format throw).
 */
public class StringUtils {

	private StringUtils() {
	}

	public static String printf(String fmt, Object... args) {
		if (fmt == null) {
			return null;
		}
		int argCount = (args == null) ? 0 : args.length;
		int next = 0;
		StringBuffer out = new StringBuffer(fmt.length() + 16);
		for (int i = 0; i < fmt.length(); i++) {
			char c = fmt.charAt(i);
			char n = (i + 1 < fmt.length()) ? fmt.charAt(i + 1) : 0;
			if (c == '%' && n == '%') {
				out.append('%');
				i++;
			} else if (c == '%' && (n == 's' || n == 'd') && next < argCount) {
				out.append(String.valueOf(args[next++]));
				i++;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
