package com.valsalia.security;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A BlockCipher in ECB mode without padding, run by the JDK's cipher of the given algorithm.
 */
abstract class JceBlockCipher extends BlockCipher {
    private final Cipher encryptor;
    private final Cipher decryptor;

    JceBlockCipher(String algorithm, byte[] key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void encrypt(byte[] input, int iStart, int iLen, byte[] result, int iResultStart) {
        run(encryptor, input, iStart, iLen, result, iResultStart);
    }

    public void decrypt(byte[] input, int iStart, int iLen, byte[] result, int iResultStart) {
        run(decryptor, input, iStart, iLen, result, iResultStart);
    }

    private static synchronized void run(Cipher c, byte[] input, int iStart, int iLen, byte[] result, int at) {
        try {
            c.doFinal(input, iStart, iLen, result, at);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
