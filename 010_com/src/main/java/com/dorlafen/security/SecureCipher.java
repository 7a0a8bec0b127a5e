package com.dorlafen.security;

import java.sql.SQLException;

/**
 * The cipher of the admin protocol: AES keyed with the key material.
 */
public final class SecureCipher {
    private final Cipher cipher;

    public SecureCipher(ByteSource key) throws SQLException {
        this.cipher = Cipher.create(key.bytes, CryptTypes.AES);
    }

    public byte[] encrypt(byte[] data, int off, int len) throws SQLException {
        return cipher.encrypt(data, off, len);
    }

    public byte[] decrypt(byte[] data, int off, int len) throws SQLException {
        return cipher.decrypt(data, off, len);
    }
}
