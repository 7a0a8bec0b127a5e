package com.valsalia.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher over a key of any length: AES in ECB mode with a 128-bit key digested from the
 * given key. encrypt/decrypt work block by block without padding (lengths are whole blocks);
 * encryptBytes/decryptBytes pad, so any length goes.
 */
public class BlockCipher {

    private final Cipher enc, dec, encPad, decPad;

    private BlockCipher(byte[] key) throws GeneralSecurityException {
        byte[] k = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key), 0, k, 0, 16);
        SecretKeySpec spec = new SecretKeySpec(k, "AES");
        enc = Cipher.getInstance("AES/ECB/NoPadding");
        enc.init(Cipher.ENCRYPT_MODE, spec);
        dec = Cipher.getInstance("AES/ECB/NoPadding");
        dec.init(Cipher.DECRYPT_MODE, spec);
        encPad = Cipher.getInstance("AES/ECB/PKCS5Padding");
        encPad.init(Cipher.ENCRYPT_MODE, spec);
        decPad = Cipher.getInstance("AES/ECB/PKCS5Padding");
        decPad.init(Cipher.DECRYPT_MODE, spec);
    }

    /** The algorithm number selects the cipher; every number uses AES here. */
    public static BlockCipher getInstance(byte[] key, int algorithm) {
        try {
            return new BlockCipher(key);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public int getBlockSize() {
        return 16;
    }

    public void encrypt(byte[] in, int off, int len, byte[] out, int outOff) {
        run(enc, in, off, len, out, outOff);
    }

    public void decrypt(byte[] in, int off, int len, byte[] out, int outOff) {
        run(dec, in, off, len, out, outOff);
    }

    public byte[] encryptBytes(byte[] in, int off, int len) {
        return run(encPad, in, off, len);
    }

    /** Returns null when the bytes don't decrypt under this key. */
    public byte[] decryptBytes(byte[] in, int off, int len) {
        try {
            return decPad.doFinal(in, off, len);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private static void run(Cipher c, byte[] in, int off, int len, byte[] out, int outOff) {
        try {
            c.doFinal(in, off, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    private static byte[] run(Cipher c, byte[] in, int off, int len) {
        try {
            return c.doFinal(in, off, len);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
