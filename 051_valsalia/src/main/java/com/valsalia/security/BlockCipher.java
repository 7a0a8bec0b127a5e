package com.valsalia.security;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher over a key of any length: AES in ECB mode with a 128-bit key digested from the
 * given key. encrypt/decrypt work block by block (lengths are whole blocks); encryptBytes and
 * decryptBytes take any length and keep it: whole blocks as above, a last partial block XORed
 * with the encrypted block count.
 */
public class BlockCipher {

    private final Cipher enc, dec;

    private BlockCipher(byte[] key) throws GeneralSecurityException {
        byte[] k = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(key), 0, k, 0, 16);
        SecretKeySpec spec = new SecretKeySpec(k, "AES");
        enc = Cipher.getInstance("AES/ECB/NoPadding");
        enc.init(Cipher.ENCRYPT_MODE, spec);
        dec = Cipher.getInstance("AES/ECB/NoPadding");
        dec.init(Cipher.DECRYPT_MODE, spec);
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
        return bytes(enc, in, off, len);
    }

    public byte[] decryptBytes(byte[] in, int off, int len) {
        return bytes(dec, in, off, len);
    }

    private byte[] bytes(Cipher c, byte[] in, int off, int len) {
        byte[] out = new byte[len];
        int whole = len - len % 16;
        if (whole > 0)
            run(c, in, off, whole, out, 0);
        if (whole < len) {
            byte[] count = new byte[16];
            count[15] = (byte) (whole / 16);
            byte[] pad = new byte[16];
            run(enc, count, 0, 16, pad, 0);
            for (int i = whole; i < len; i++)
                out[i] = (byte) (in[off + i] ^ pad[i - whole]);
        }
        return out;
    }

    private static void run(Cipher c, byte[] in, int off, int len, byte[] out, int outOff) {
        try {
            c.doFinal(in, off, len, out, outOff);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
