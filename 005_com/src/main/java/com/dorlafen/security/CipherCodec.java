package com.dorlafen.security;

import java.sql.SQLException;

/**
 * DES on 8-byte blocks, the key taken as 8 bytes of the key source.
 */
public class CipherCodec extends JceCipher {
	public CipherCodec(ByteSource key) throws SQLException {
		super("DES", key.fit(8), 8);
	}
}
