package com.dorlafen.security;

import java.sql.SQLException;
import java.util.Arrays;

/** Blowfish with the key's bytes (4 to 56 of them: a shorter key is filled with zeros, a longer one cut). */
public class BlowfishCipher extends JceBlockCipher {
    public BlowfishCipher(byte[] key) throws SQLException {
        super("Blowfish", Arrays.copyOf(key, Math.max(4, Math.min(56, key.length))));
    }
}
