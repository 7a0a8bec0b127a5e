package com.dorlafen.security;

import com.dorlafen.global.SqlErrors;

import java.security.GeneralSecurityException;
import java.sql.SQLException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A BlockCipher over the JDK's cipher of that algorithm, block by block (ECB) with no padding of
 * its own: BlockCipher pads the data.
 */
abstract class JceBlockCipher extends BlockCipher {
    private final Cipher encryptor;
    private final Cipher decryptor;
    private final int blockSize;

    JceBlockCipher(String algorithm, byte[] key) throws SQLException {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, algorithm);
            encryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance(algorithm + "/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
            blockSize = encryptor.getBlockSize();
        } catch (GeneralSecurityException e) {
            throw SqlErrors.create("Failed to set up " + algorithm + ": " + e.getMessage(), e, 139264);
        }
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public void encryptBlocks(byte[] cipherText, int offset0, int cipherLen, byte[] text, int offset1)
            throws SQLException {
        run(encryptor, cipherText, offset0, cipherLen, text, offset1);
    }

    @Override
    public void decryptBlocks(byte[] cipherText, int offset0, int cipherLen, byte[] text, int offset1)
            throws SQLException {
        run(decryptor, cipherText, offset0, cipherLen, text, offset1);
    }

    private static synchronized void run(Cipher cipher, byte[] in, int inOffset, int len, byte[] out,
            int outOffset) throws SQLException {
        try {
            cipher.doFinal(in, inOffset, len, out, outOffset);
        } catch (GeneralSecurityException e) {
            throw SqlErrors.create("Failed to " + (cipher.getAlgorithm()) + " data: " + e.getMessage(), e, 139264);
        }
    }
}
