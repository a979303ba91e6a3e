package com.talnetix.tech.util;

/**
 * Run-time environment settings, read from the system properties (e.g. -Dos=linux).
 */
public class Environment {

	private static Environment sInstance = new Environment();

	private Environment() {
	}

	public static Environment getInstance() {
		return sInstance;
	}

	public String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
