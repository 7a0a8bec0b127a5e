package com.valsalia.security;

import java.security.InvalidKeyException;

import javax.crypto.spec.DESKeySpec;

/** A DES key: eight bytes of key material. */
public class DesKey {
    final byte[] key;

    /**
     * The key from length bytes of the array at offset; fewer than eight are repeated to fill the
     * key. With checkWeak set, a weak DES key is refused.
     */
    public DesKey(byte[] bytes, int offset, int length, boolean checkWeak) {
        if (length <= 0)
            throw new IllegalArgumentException("A DES key needs key bytes.");
        key = new byte[8];
        for (int i = 0; i < 8; i++)
            key[i] = bytes[offset + i % length];
        try {
            if (checkWeak && DESKeySpec.isWeak(key, 0))
                throw new IllegalArgumentException("Weak DES key.");
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }
}
