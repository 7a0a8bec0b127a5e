package com.dorlafen.security;

import java.sql.SQLException;
import java.util.Arrays;

/** AES with a 128, 192 or 256-bit key: the key's bytes, filled with zeros up to the next of those sizes, or cut at 32. */
public class AesCipher extends JceBlockCipher {
    public AesCipher(byte[] key) throws SQLException {
        super("AES", Arrays.copyOf(key, key.length <= 16 ? 16 : key.length <= 24 ? 24 : 32));
    }
}
