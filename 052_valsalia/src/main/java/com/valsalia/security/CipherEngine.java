package com.valsalia.security;

import com.valsalia.global.SQLState;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher in ECB mode without padding over the JDK's DES, DESede and Blowfish, chosen by the
 * crypt types of SQLState (1 DES, 2 triple DES, 3 Blowfish). Key bytes are zero-padded to the
 * cipher's key length (to a multiple of 8 for Blowfish); encryptBytes zero-pads its input to whole
 * blocks.
 */
public class CipherEngine {
    private final Cipher encryptor;
    private final Cipher decryptor;

    private CipherEngine(String algorithm, byte[] key) throws GeneralSecurityException {
        SecretKeySpec spec = new SecretKeySpec(key, algorithm);
        encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        encryptor.init(Cipher.ENCRYPT_MODE, spec);
        decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        decryptor.init(Cipher.DECRYPT_MODE, spec);
    }

    public static CipherEngine create(byte[] key, int type) throws SQLException {
        if (key == null || key.length == 0) {
            key = new byte[1];
        }
        try {
            switch (type) {
                case SQLState.Type_DES_ECB:
                    return new CipherEngine("DES", fit(key, 8));
                case SQLState.Type_TRIDES_ECB:
                    return new CipherEngine("DESede", fit(key, 24));
                case SQLState.Type_BLOWFISH_ECB:
                    return new CipherEngine("Blowfish", fit(key, Math.min(56, (key.length + 7) / 8 * 8)));
                default:
                    throw SQLState.SQLException("Hasn't support crypt method " + type + ".", 139264);
            }
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException(e.toString(), 139264);
        }
    }

    private static byte[] fit(byte[] key, int len) {
        byte[] r = new byte[len];
        System.arraycopy(key, 0, r, 0, Math.min(len, key.length));
        return r;
    }

    public int getBlockSize() {
        return encryptor.getBlockSize();
    }

    /**
     * len must be a whole number of blocks.
     */
    public void encrypt(byte[] in, int offset, int len, byte[] out, int outOffset) throws SQLException {
        try {
            encryptor.doFinal(in, offset, len, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException(e.toString(), 139264);
        }
    }

    public void decrypt(byte[] in, int offset, int len, byte[] out, int outOffset) throws SQLException {
        try {
            decryptor.doFinal(in, offset, len, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException(e.toString(), 139264);
        }
    }

    public byte[] encryptBytes(byte[] in, int offset, int len) throws SQLException {
        int block = getBlockSize();
        byte[] padded = new byte[(len + block - 1) / block * block];
        System.arraycopy(in, offset, padded, 0, len);
        byte[] out = new byte[padded.length];
        encrypt(padded, 0, padded.length, out, 0);
        return out;
    }

    public byte[] decryptBytes(byte[] in, int offset, int len) throws SQLException {
        byte[] out = new byte[len];
        decrypt(in, offset, len, out, 0);
        return out;
    }
}
