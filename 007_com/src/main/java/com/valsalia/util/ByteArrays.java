package com.valsalia.util;

/** Moves within byte arrays. */
public final class ByteArrays {
    private ByteArrays() {
    }

    public static final byte[] EMPTY = new byte[0];

    /** Copies len bytes of b from from to to (the ranges may overlap). */
    public static void move(byte[] b, int from, int to, int len) {
        System.arraycopy(b, from, b, to, len);
    }
}
