package com.valsalia.security;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES in blocks of eight bytes (ECB). The text is padded with zero bytes to whole blocks before it
 * is encrypted, so a decrypted text may end in zeros the sender didn't write.
 */
public class DES {
    private final javax.crypto.SecretKey secret;

    public DES(DesKey key) {
        try {
            secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.key));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] run(int mode, byte[] data, int offset, int length) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
            c.init(mode, secret);
            byte[] block = Arrays.copyOfRange(data, offset, offset + ((length + 7) / 8) * 8);
            return c.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] encrypt(byte[] data, int offset, int length) {
        return run(Cipher.ENCRYPT_MODE, data, offset, length);
    }

    public byte[] decrypt(byte[] data, int offset, int length) {
        return run(Cipher.DECRYPT_MODE, data, offset, length);
    }
}
