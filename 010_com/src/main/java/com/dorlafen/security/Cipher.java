package com.dorlafen.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;

import javax.crypto.spec.SecretKeySpec;

import com.dorlafen.global.ErrorFactory;

/**
 * A block cipher of the JDK keyed from any bytes: the key is the SHA-256 digest of them, cut to
 * the cipher's key length. Blocks are enciphered one by one; encrypt and decrypt of whole
 * messages pad with PKCS#5.
 */
public final class Cipher {
    private final javax.crypto.Cipher enc;
    private final javax.crypto.Cipher dec;
    private final javax.crypto.Cipher encPadded;
    private final javax.crypto.Cipher decPadded;
    private final int blockSize;

    private Cipher(String algorithm, int keyLength, byte[] key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key);
        byte[] k = new byte[keyLength];
        for (int i = 0; i < keyLength; i++) {
            k[i] = digest[i % digest.length];
        }
        SecretKeySpec spec = new SecretKeySpec(k, algorithm);
        enc = javax.crypto.Cipher.getInstance(algorithm + "/ECB/NoPadding");
        enc.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
        dec = javax.crypto.Cipher.getInstance(algorithm + "/ECB/NoPadding");
        dec.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
        encPadded = javax.crypto.Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        encPadded.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
        decPadded = javax.crypto.Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
        decPadded.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
        blockSize = enc.getBlockSize();
    }

    /** A cipher of the type ALGORITHM (see CryptTypes) keyed with KEY. */
    public static Cipher create(byte[] key, int algorithm) throws SQLException {
        try {
            switch (algorithm) {
            case CryptTypes.DES:
                return new Cipher("DES", 8, key);
            case CryptTypes.TRIDES:
                return new Cipher("DESede", 24, key);
            case CryptTypes.BLOWFISH:
                return new Cipher("Blowfish", 16, key);
            case CryptTypes.AES:
                return new Cipher("AES", 16, key);
            default:
                throw ErrorFactory.create("Unknown crypt type " + algorithm, 0x22023);
            }
        } catch (GeneralSecurityException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    public static Cipher create(byte[] key, byte algorithm) throws SQLException {
        return create(key, (int) algorithm);
    }

    public int blockSize() {
        return blockSize;
    }

    /** Enciphers LEN bytes (whole blocks) of SRC from OFF into DST at DSTOFF. */
    public synchronized void encryptBlocks(byte[] src, int off, int len, byte[] dst, int dstOff) throws SQLException {
        try {
            int whole = len - len % blockSize;
            enc.doFinal(src, off, whole, dst, dstOff);
            if (whole < len) {
                byte[] last = new byte[blockSize];
                System.arraycopy(src, off + whole, last, 0, len - whole);
                enc.doFinal(last, 0, blockSize, dst, dstOff + whole);
            }
        } catch (GeneralSecurityException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    public synchronized void decryptBlocks(byte[] src, int off, int len, byte[] dst, int dstOff) throws SQLException {
        try {
            dec.doFinal(src, off, len - len % blockSize, dst, dstOff);
        } catch (GeneralSecurityException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    public synchronized byte[] encrypt(byte[] src, int off, int len) throws SQLException {
        try {
            return encPadded.doFinal(src, off, len);
        } catch (GeneralSecurityException e) {
            throw ErrorFactory.create(e, 0x60000);
        }
    }

    /**
     * Deciphers what encrypt made; LEN bytes that aren't a padded message (whole blocks written by
     * encryptBlocks) are deciphered block by block.
     */
    public synchronized byte[] decrypt(byte[] src, int off, int len) throws SQLException {
        try {
            return decPadded.doFinal(src, off, len);
        } catch (GeneralSecurityException e) {
            byte[] out = new byte[len + blockSize - len % blockSize];
            byte[] in = new byte[out.length];
            System.arraycopy(src, off, in, 0, len);
            decryptBlocks(in, 0, in.length, out, 0);
            return java.util.Arrays.copyOf(out, len);
        }
    }
}
