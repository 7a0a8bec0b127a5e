package com.dorlafen.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A fingerprint of a block of bytes (its SHA-1 digest), to tell two states of a header apart
 * without keeping them.
 */
public final class ByteTransform {
    private ByteTransform() {
    }

    public static byte[] apply(byte[] bytes) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is missing from the JDK", e);
        }
    }
}
