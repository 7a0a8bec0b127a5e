package com.valsalia.security;

import com.valsalia.global.SQLState;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher over whole blocks (no padding), on the JDK's ciphers: type 1 DES (the default),
 * 2 triple DES, 3 Blowfish. The key bytes are repeated or cut to the length the cipher takes.
 */
public final class CryptCipher {
    private final Cipher encryptor;
    private final Cipher decryptor;
    private final int blockLength;

    private CryptCipher(String algorithm, byte[] key, int keyLength) throws GeneralSecurityException {
        byte[] k = new byte[keyLength];
        for (int i = 0; i < keyLength; i++)
            k[i] = key.length == 0 ? 0 : key[i % key.length];
        SecretKeySpec spec = new SecretKeySpec(k, algorithm);
        encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        encryptor.init(Cipher.ENCRYPT_MODE, spec);
        decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        decryptor.init(Cipher.DECRYPT_MODE, spec);
        blockLength = encryptor.getBlockSize();
    }

    public static CryptCipher getInstance(byte[] key, int type) throws SQLException {
        try {
            switch (type) {
            case 2:
                return new CryptCipher("DESede", key, 24);
            case 3:
                return new CryptCipher("Blowfish", key, Math.max(4, Math.min(56, key.length)));
            default:
                return new CryptCipher("DES", key, 8);
            }
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException("Failed to set up the cipher of an encrypted file", e, 0x22000);
        }
    }

    public int getBlockLength() {
        return blockLength;
    }

    /** Encrypts len bytes (whole blocks) of in at off into out at outOff. */
    public void encrypt(byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        run(encryptor, in, off, len, out, outOff);
    }

    public void decrypt(byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        run(decryptor, in, off, len, out, outOff);
    }

    /** Encrypts len bytes, the last block filled up with zeros. */
    public byte[] encryptBytes(byte[] in, int off, int len) throws SQLException {
        byte[] buf = new byte[(len + blockLength - 1) / blockLength * blockLength];
        System.arraycopy(in, off, buf, 0, len);
        run(encryptor, buf, 0, buf.length, buf, 0);
        return buf;
    }

    public byte[] decryptBytes(byte[] in, int off, int len) throws SQLException {
        byte[] buf = new byte[(len + blockLength - 1) / blockLength * blockLength];
        System.arraycopy(in, off, buf, 0, len);
        run(decryptor, buf, 0, buf.length, buf, 0);
        return buf;
    }

    private static void run(Cipher c, byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        try {
            c.doFinal(in, off, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException("Failed to encrypt or decrypt a block", e, 0x22000);
        }
    }
}
