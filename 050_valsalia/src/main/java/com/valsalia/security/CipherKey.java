package com.valsalia.security;

/**
 * A cipher key taken from len bytes of a key text at off. An empty key is refused: the built-in
 * default key is not in this build.
 */
public class CipherKey {
    final byte[] key;
    final boolean checkParity;

    public CipherKey(byte[] keyBuf, int off, int len, boolean checkParity) {
        if (len <= 0)
            throw new IllegalArgumentException("No encryption key given; the built-in key is not available in this build.");
        key = new byte[len];
        System.arraycopy(keyBuf, off, key, 0, len);
        this.checkParity = checkParity;
    }

    /** The key's bytes folded onto eight positions in turn (DES's 8-byte key). */
    byte[] fold8() {
        byte[] k = new byte[8];
        for (int i = 0; i < key.length; i++)
            k[i % 8] ^= key[i];
        return k;
    }
}
