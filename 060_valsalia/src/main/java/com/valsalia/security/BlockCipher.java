package com.valsalia.security;

import com.valsalia.global.SQLState;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The block cipher of encrypted database files: DES (algorithm 1), triple DES (2) or Blowfish
 * (3) from the JDK, each block on its own (ECB), so any whole block can be read or written alone.
 * The byte-string forms keep the length: whole blocks as above, a last part block XOR-ed with the
 * cipher of a zero block.
 */
public final class BlockCipher {
    public static final int DES = 1;
    public static final int TRIDES = 2;
    public static final int BLOWFISH = 3;

    private final Cipher encryptor;
    private final Cipher decryptor;
    private final int blockSize;

    private BlockCipher(byte[] key, int algorithm) throws GeneralSecurityException {
        String name;
        int keyLength;
        switch (algorithm) {
            case DES:
                name = "DES";
                keyLength = 8;
                break;
            case TRIDES:
                name = "DESede";
                keyLength = 24;
                break;
            case BLOWFISH:
                name = "Blowfish";
                keyLength = Math.max(4, Math.min(56, key.length));
                break;
            default:
                throw new GeneralSecurityException("Unknown cipher " + algorithm);
        }
        // The key's bytes repeated to the length the cipher takes.
        byte[] material = new byte[keyLength];
        for (int i = 0; i < keyLength; i++) {
            material[i] = key.length == 0 ? 0 : key[i % key.length];
        }
        SecretKeySpec spec = new SecretKeySpec(material, name);
        encryptor = Cipher.getInstance(name + "/ECB/NoPadding");
        encryptor.init(Cipher.ENCRYPT_MODE, spec);
        decryptor = Cipher.getInstance(name + "/ECB/NoPadding");
        decryptor.init(Cipher.DECRYPT_MODE, spec);
        blockSize = encryptor.getBlockSize();
    }

    public static BlockCipher getInstance(byte[] key, int algorithm) throws SQLException {
        if (key == null) {
            throw SQLState.SQLException("No key for crypted file.", 139264);
        }
        try {
            return new BlockCipher(key, algorithm);
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException("Failed to set up cipher " + algorithm + ": " + e.getMessage(), e, 139264);
        }
    }

    /** The cipher number of a cryptType setting (DES, TRIDES, BLOWFISH); 0 for none or unknown. */
    public static int methodOf(String cryptType) {
        if (cryptType == null) {
            return 0;
        }
        String t = cryptType.trim().toUpperCase();
        if (t.equals("DES")) {
            return DES;
        }
        if (t.equals("TRIDES") || t.equals("3DES") || t.equals("DESEDE")) {
            return TRIDES;
        }
        if (t.equals("BLOWFISH")) {
            return BLOWFISH;
        }
        return 0;
    }

    public int blockSize() {
        return blockSize;
    }

    /** Encrypts len bytes (whole blocks) of in from off into out from outOff. */
    public void encrypt(byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        run(encryptor, in, off, len, out, outOff);
    }

    public void decrypt(byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        run(decryptor, in, off, len, out, outOff);
    }

    private void run(Cipher cipher, byte[] in, int off, int len, byte[] out, int outOff) throws SQLException {
        try {
            synchronized (cipher) {
                cipher.doFinal(in, off, len, out, outOff);
            }
        } catch (GeneralSecurityException e) {
            throw SQLState.SQLException("Cipher failure: " + e.getMessage(), e, 139264);
        }
    }

    public byte[] encryptBytes(byte[] in, int off, int len) throws SQLException {
        return bytes(encryptor, in, off, len);
    }

    public byte[] decryptBytes(byte[] in, int off, int len) throws SQLException {
        return bytes(decryptor, in, off, len);
    }

    private byte[] bytes(Cipher cipher, byte[] in, int off, int len) throws SQLException {
        byte[] out = new byte[len];
        int whole = len - len % blockSize;
        if (whole > 0) {
            run(cipher, in, off, whole, out, 0);
        }
        if (whole < len) {
            byte[] pad = new byte[blockSize];
            run(encryptor, new byte[blockSize], 0, blockSize, pad, 0);
            for (int i = whole; i < len; i++) {
                out[i] = (byte) (in[off + i] ^ pad[i - whole]);
            }
        }
        return out;
    }
}
