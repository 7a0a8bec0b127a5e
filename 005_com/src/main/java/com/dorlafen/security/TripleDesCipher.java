package com.dorlafen.security;

import java.sql.SQLException;

/**
 * Two-key triple DES (encrypt with the first key, decrypt with the second, encrypt with the first
 * again) on 8-byte blocks.
 */
public class TripleDesCipher extends JceCipher {
	public TripleDesCipher(ByteSource key1, ByteSource key2) throws SQLException {
		super("DESede", keys(key1.fit(8), key2.fit(8)), 8);
	}

	private static byte[] keys(byte[] k1, byte[] k2) {
		byte[] key = new byte[24];
		System.arraycopy(k1, 0, key, 0, 8);
		System.arraycopy(k2, 0, key, 8, 8);
		System.arraycopy(k1, 0, key, 16, 8);
		return key;
	}
}
