package com.dorlafen.security;

import java.sql.SQLException;

/** DES with one key. */
public class SingleDesCipher extends JceBlockCipher {
    public SingleDesCipher(DesKey key) throws SQLException {
        super("DES", key.bytes);
    }
}
