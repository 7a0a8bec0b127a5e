package com.dorlafen.global;

/** Moves within char arrays. */
public final class CharArrays {
    private CharArrays() {
    }

    /** Copies len chars of c from from to to (the ranges may overlap). */
    public static void move(char[] c, int from, int to, int len) {
        System.arraycopy(c, from, c, to, len);
    }
}
