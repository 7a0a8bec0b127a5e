package com.valsalia.concurrent;

import java.util.Arrays;

/**
 * A scratch store of bytes addressed by position, such as the row-offset index of a text table:
 * held in memory, growing as it is written; reads past the written length find nothing.
 */
public class BlockCache {
    private byte[] data;
    private long length;

    /** bufferSize is the first capacity, up to 64 KiB; the store grows beyond it as needed. */
    public BlockCache(FileOptions options, int bufferSize) {
        data = new byte[Math.max(16, Math.min(bufferSize, 64 * 1024))];
    }

    public synchronized long length() throws java.sql.SQLException {
        return length;
    }

    /** Cuts or extends (with zeros) the content to newLength. */
    public synchronized void setLength(long newLength) {
        ensure(newLength);
        if (newLength < length)
            Arrays.fill(data, (int) newLength, (int) length, (byte) 0);
        length = newLength;
    }

    private void ensure(long need) {
        if (need > Integer.MAX_VALUE - 8)
            throw new IllegalArgumentException("a block cache holds less than 2 GiB");
        if (need > data.length)
            data = Arrays.copyOf(data, (int) Math.min(Integer.MAX_VALUE - 8, Math.max(need, 2L * data.length)));
    }

    /** Copies up to len bytes from pos into b; the count copied, 0 at or past the end. */
    public synchronized int read(long pos, byte[] b, int off, int len) throws java.sql.SQLException {
        if (pos >= length)
            return 0;
        int n = (int) Math.min(len, length - pos);
        System.arraycopy(data, (int) pos, b, off, n);
        return n;
    }

    public synchronized void write(long pos, byte[] b, int off, int len) {
        ensure(pos + len);
        System.arraycopy(b, off, data, (int) pos, len);
        length = Math.max(length, pos + len);
    }

    /** Empties the store. */
    public synchronized void clear() {
        Arrays.fill(data, 0, (int) length, (byte) 0);
        length = 0;
    }

    /** Drops the content; the store is not used after. */
    public synchronized void close() {
        data = new byte[16];
        length = 0;
    }
}
