package com.valsalia.security;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher of an encrypted database file, in ECB mode without padding: method 1 is DES, 2
 * triple DES and 3 Blowfish (SQLState.Type_*). The key is made from the given bytes, repeated to
 * the cipher's key length.
 */
public class CryptCodec {
    private final Cipher encrypter;
    private final Cipher decrypter;

    private CryptCodec(String algorithm, byte[] key) throws SQLException {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            encrypter = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            encrypter.init(Cipher.ENCRYPT_MODE, spec);
            decrypter = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            decrypter.init(Cipher.DECRYPT_MODE, spec);
        } catch (java.security.GeneralSecurityException e) {
            throw SQLState.SQLException("Failed to set up the " + algorithm + " cipher: " + e, 139264);
        }
    }

    private static byte[] keyOf(byte[] bytes, int length) {
        byte[] key = new byte[length];
        for (int i = 0; i < length; i++) {
            key[i] = bytes.length > 0 ? bytes[i % bytes.length] : 0;
        }
        return key;
    }

    public static CryptCodec getInstance(byte[] key, int method) throws SQLException {
        if (key == null) {
            throw SQLState.SQLException("No key for the crypted file.", 139264);
        }
        switch (method) {
            case SQLState.Type_DES_ECB:
                return new CryptCodec("DES", keyOf(key, 8));
            case SQLState.Type_TRIDES_ECB:
                return new CryptCodec("DESede", keyOf(key, 24));
            case SQLState.Type_BLOWFISH_ECB:
                return new CryptCodec("Blowfish", keyOf(key, Math.max(4, Math.min(56, key.length))));
            default:
                throw SQLState.SQLException("Unknown crypt method " + method + ".", 139264);
        }
    }

    public int blockSize() {
        return 8;
    }

    /** Encrypts length bytes, a whole number of blocks, from in into out. */
    public void encrypt(byte[] in, int offset, int length, byte[] out, int outOffset) throws SQLException {
        try {
            encrypter.doFinal(in, offset, length, out, outOffset);
        } catch (java.security.GeneralSecurityException e) {
            throw SQLState.SQLException("Failed to encrypt: " + e, 139264);
        }
    }

    public void decrypt(byte[] in, int offset, int length, byte[] out, int outOffset) throws SQLException {
        try {
            decrypter.doFinal(in, offset, length, out, outOffset);
        } catch (java.security.GeneralSecurityException e) {
            throw SQLState.SQLException("Failed to decrypt: " + e, 139264);
        }
    }

    /** The encrypted bytes, the input zero-padded to whole blocks. */
    public byte[] encryptBytes(byte[] in, int offset, int length) throws SQLException {
        byte[] padded = new byte[(length + 7) / 8 * 8];
        System.arraycopy(in, offset, padded, 0, length);
        byte[] out = new byte[padded.length];
        encrypt(padded, 0, padded.length, out, 0);
        return out;
    }

    public byte[] decryptBytes(byte[] in, int offset, int length) throws SQLException {
        byte[] out = new byte[length / 8 * 8];
        decrypt(in, offset, out.length, out, 0);
        return out;
    }
}
