package com.valsalia.security;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in ECB mode over whole 8-byte blocks, run by the JDK's DES cipher.
 */
public class DES extends BlockCipher {
    private final Cipher encryptor;
    private final Cipher decryptor;

    public DES(CipherKey key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.fold8(), "DES");
            encryptor = Cipher.getInstance("DES/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance("DES/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("DES is not available: " + e);
        }
    }

    public void encrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut) {
        run(encryptor, in, inOffset, nInputLen, BufOutput, offsetOut);
    }

    public void decrypt(byte[] in, int inOffset, int nInputLen, byte[] BufOutput, int offsetOut) {
        run(decryptor, in, inOffset, nInputLen, BufOutput, offsetOut);
    }

    private static void run(Cipher c, byte[] in, int off, int len, byte[] out, int at) {
        try {
            synchronized (c) {
                c.doFinal(in, off, len, out, at);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
