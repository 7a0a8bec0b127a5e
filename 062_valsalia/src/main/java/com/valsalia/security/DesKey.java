package com.valsalia.security;

/**
 * A DES key taken from any run of bytes: the first eight, repeated when fewer are given.
 */
public class DesKey {
    final byte[] key = new byte[8];

    /** parity is accepted as the callers pass it; the JDK's DES ignores the parity bits. */
    public DesKey(byte[] bytes, int offset, int length, boolean parity) {
        for (int i = 0; i < 8; i++) {
            key[i] = length > 0 ? bytes[offset + i % length] : 0;
        }
    }
}
