package com.dorlafen.security;

import java.sql.SQLException;

/**
 * AES-128 on 16-byte blocks, the key taken as 16 bytes of the given key.
 */
public class AesCipher extends JceCipher {
	public AesCipher(byte[] key) throws SQLException {
		super("AES", new ByteSource(key, 0, key.length, false).fit(16), 16);
	}
}
