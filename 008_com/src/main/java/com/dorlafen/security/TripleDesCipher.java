package com.dorlafen.security;

import java.sql.SQLException;

/** Triple DES with two keys: encrypt with the first, decrypt with the second, encrypt with the first. */
public class TripleDesCipher extends JceBlockCipher {
    public TripleDesCipher(DesKey first, DesKey second) throws SQLException {
        super("DESede", join(first.bytes, second.bytes));
    }

    private static byte[] join(byte[] k1, byte[] k2) {
        byte[] key = new byte[24];
        System.arraycopy(k1, 0, key, 0, 8);
        System.arraycopy(k2, 0, key, 8, 8);
        System.arraycopy(k1, 0, key, 16, 8);
        return key;
    }
}
