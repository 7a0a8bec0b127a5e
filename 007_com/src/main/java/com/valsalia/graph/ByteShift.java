package com.valsalia.graph;

/** Moves bytes within an array, as index pages open or close a gap for an entry. */
public final class ByteShift {
    private ByteShift() {
    }

    /** Copies len bytes of b from from to to (the ranges may overlap). */
    public static void shift(byte[] b, int from, int to, int len) {
        System.arraycopy(b, from, b, to, len);
    }
}
