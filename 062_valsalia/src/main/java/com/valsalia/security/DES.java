package com.valsalia.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode over whole eight-byte blocks; input that doesn't fill its last block is padded
 * with zero bytes.
 */
public class DES {
    private final SecretKeySpec key;

    public DES(DesKey key) {
        this.key = new SecretKeySpec(key.key, "DES");
    }

    private byte[] run(int mode, byte[] data, int offset, int length) {
        try {
            int padded = (length + 7) / 8 * 8;
            byte[] in = new byte[padded];
            System.arraycopy(data, offset, in, 0, length);
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, key);
            return cipher.doFinal(in);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException("DES is not available: " + e);
        }
    }

    public byte[] encrypt(byte[] data, int offset, int length) {
        return run(Cipher.ENCRYPT_MODE, data, offset, length);
    }

    public byte[] decrypt(byte[] data, int offset, int length) {
        return run(Cipher.DECRYPT_MODE, data, offset, length);
    }
}
