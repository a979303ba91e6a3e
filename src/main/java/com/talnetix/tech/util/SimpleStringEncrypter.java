/*
 * Reversibly scrambles strings by XOR-ing each character with a key alternating between 5 and 6;
 * since XOR undoes itself, encrypt and decrypt share one routine on a lazily created shared
 * instance.
 */
package com.talnetix.tech.util;

/**
 * 对称加解密 逻辑是：<br> 获取要加密String的每个字符 charAt()，异或上 即 5 + 下标( 0 或 1)
 * 
 */
public class SimpleStringEncrypter {

	private char cipherKey;

	private SimpleStringEncrypter(int key) {
		cipherKey = (char) key;
	}

	public static SimpleStringEncrypter getInstance() {
		if (sInstance == null) {
			sInstance = new SimpleStringEncrypter(5);
		}
		return sInstance;
	}

	private static SimpleStringEncrypter sInstance = null;

	public String encrypt(String str) {
		return new String(doSymmetric(str));
	}

	public char[] decryptToChars(String str) {
		return doSymmetric(str);
	}

	public String decrypt(String str) {
		return new String(doSymmetric(str));
	}

	private char[] doSymmetric(String plainText) {
		char[] cipherText = new char[plainText.length()];
		// 下标交替 0,1,0,1 ... => i%2
		for (int i = 0; i < plainText.length(); i++) {
			// For example, 'A' (65) becomes 68 at an even index (65^5) and 71 at an odd index
			// (65^6).
			cipherText[i] = (char) (plainText.charAt(i) ^ (char) (cipherKey + i % 2));
		}
		return cipherText;
	}
}
