package com.valsalia.concurrent;

/** The bytes of an in-memory file, growing as they are written. */
public class MemoryBlock {
    private byte[] data = new byte[0];
    private int length = 0;

    /** Copies up to count bytes from pos; returns how many, -1 at or past the end. */
    public synchronized int read(long pos, byte[] buff, int start, int count) {
        if (pos >= length)
            return -1;
        int n = (int) Math.min(count, length - pos);
        System.arraycopy(data, (int) pos, buff, start, n);
        return n;
    }

    public synchronized void write(long pos, byte[] buff, int start, int count) {
        long end = pos + count;
        if (end > data.length)
            data = java.util.Arrays.copyOf(data, (int) Math.max(end, data.length * 2L));
        if (pos > length)
            java.util.Arrays.fill(data, length, (int) pos, (byte) 0);
        System.arraycopy(buff, start, data, (int) pos, count);
        if (end > length)
            length = (int) end;
    }

    public synchronized void truncate(long to) {
        if (to < length) {
            length = (int) to;
        } else if (to > length) {
            write(to, new byte[0], 0, 0);
        }
    }

    public synchronized long length() {
        return length;
    }
}
