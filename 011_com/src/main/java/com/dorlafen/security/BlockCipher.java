package com.dorlafen.security;

import com.dorlafen.global.ErrorUtil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block ciphers an encrypted store file may use (the cryptType connection property): 1 DES,
 * 2 triple DES, 3 Blowfish, 4 AES. Blocks are encoded one by one (ECB), so any block of the file
 * can be read alone; the key is stretched from the given bytes with SHA-256.
 */
public final class BlockCipher {
    private static final String[] NAMES = {null, "DES", "DESede", "Blowfish", "AES"};
    private static final int[] KEY_SIZES = {0, 8, 24, 16, 16};

    private final Cipher encoder;
    private final Cipher decoder;
    private final int blockSize;

    private BlockCipher(byte[] key, int type) throws SQLException {
        if (type < 1 || type >= NAMES.length) {
            throw ErrorUtil.create("Unknown crypt type " + type, 0x22023);
        }
        try {
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), KEY_SIZES[type]);
            SecretKeySpec spec = new SecretKeySpec(k, NAMES[type]);
            encoder = Cipher.getInstance(NAMES[type] + "/ECB/NoPadding");
            encoder.init(Cipher.ENCRYPT_MODE, spec);
            decoder = Cipher.getInstance(NAMES[type] + "/ECB/NoPadding");
            decoder.init(Cipher.DECRYPT_MODE, spec);
            blockSize = encoder.getBlockSize();
        } catch (GeneralSecurityException e) {
            throw ErrorUtil.create("Failed to set up " + NAMES[type] + ": " + e.getMessage(), e, 0x22023);
        }
    }

    /** The cipher of a crypt type; the low byte of type is the type. */
    public static BlockCipher create(byte[] key, int type) throws SQLException {
        return new BlockCipher(key, type & 0xff);
    }

    /** The type number of a cryptType name, 0 for none or an unknown name. */
    public static int parseType(String name) {
        if (name == null) {
            return 0;
        }
        String n = name.trim().toUpperCase().replace("_", "").replace(" ", "");
        switch (n) {
            case "DES":
                return 1;
            case "TRIPLEDES":
            case "3DES":
            case "DESEDE":
                return 2;
            case "BLOWFISH":
                return 3;
            case "AES":
                return 4;
            default:
                return 0;
        }
    }

    public int blockSize() {
        return blockSize;
    }

    private byte[] run(Cipher c, byte[] in, int off, int len) throws SQLException {
        int padded = (len + blockSize - 1) / blockSize * blockSize;
        byte[] src = Arrays.copyOfRange(in, off, off + padded);
        try {
            return c.doFinal(src);
        } catch (GeneralSecurityException e) {
            throw ErrorUtil.create(e.getMessage(), e, 0x22023);
        }
    }

    /** len bytes from off, padded with zeros to whole blocks, encoded. */
    public byte[] encryptBytes(byte[] in, int off, int len) throws SQLException {
        return run(encoder, in, off, len);
    }

    public byte[] decryptBytes(byte[] in, int off, int len) throws SQLException {
        return run(decoder, in, off, len);
    }

    public void encrypt(byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        byte[] r = encryptBytes(in, off, len);
        System.arraycopy(r, 0, out, outOff, r.length);
    }

    public void decrypt(byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        byte[] r = decryptBytes(in, off, len);
        System.arraycopy(r, 0, out, outOff, Math.min(r.length, out.length - outOff));
    }
}
