package com.dorlafen.security;

import java.sql.SQLException;

/**
 * Blowfish on 8-byte blocks; keys shorter than 4 bytes are repeated to 4, longer than 56 cut.
 */
public class BlowfishCipher extends JceCipher {
	public BlowfishCipher(byte[] key) throws SQLException {
		super("Blowfish", new ByteSource(key, 0, key.length, false).fit(Math.min(56, Math.max(4, key.length))), 8);
	}
}
