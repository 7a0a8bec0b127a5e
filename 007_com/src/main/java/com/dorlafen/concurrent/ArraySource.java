package com.dorlafen.concurrent;

import com.dorlafen.global.DataHandle;

/** Characters held in an array, from start for length chars. */
public class ArraySource extends DataHandle {
    private final char[] chars;
    private final int start;
    private final int length;

    public ArraySource(char[] chars, int start, int length) {
        this.chars = chars;
        this.start = start;
        this.length = length;
    }

    public int readAt(long pos, char[] c, int off, int len) {
        if (pos >= length) {
            return len == 0 ? 0 : -1;
        }
        int n = (int) Math.min(len, length - pos);
        System.arraycopy(chars, start + (int) pos, c, off, n);
        return n;
    }

    /** The len chars from off, read from their own start. */
    public ArraySource slice(int off, int len) {
        return new ArraySource(chars, start + off, Math.min(len, length - off));
    }
}
