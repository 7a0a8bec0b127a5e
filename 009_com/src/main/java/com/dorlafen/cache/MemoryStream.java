package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A channel whose bytes are held in memory.
 */
public class MemoryStream extends StreamReader {
    private byte[] data = new byte[0];
    private int length;

    /** True while nothing has been stored. */
    @Override
    public synchronized boolean isStreaming() {
        return length == 0;
    }

    @Override
    public synchronized void prepare() {
        data = new byte[0];
        length = 0;
    }

    @Override
    public synchronized void writeAt(long pos, byte[] buffer, int offset, int len) throws SQLException {
        int end = (int) pos + len;
        if (end > data.length)
            data = java.util.Arrays.copyOf(data, Math.max(end, data.length * 2));
        System.arraycopy(buffer, offset, data, (int) pos, len);
        if (end > length)
            length = end;
    }

    /** Cuts the bytes at pos. */
    @Override
    public synchronized void seekTo(long pos) throws SQLException {
        if (pos < length)
            length = (int) pos;
    }

    /** Bytes still arriving are waited for; -1 at the end. */
    @Override
    public int readAt(long pos, byte[] buffer, int offset, int len) throws SQLException {
        awaitPosition(pos + len);
        synchronized (this) {
            if (pos >= length)
                return -1;
            int n = (int) Math.min(len, length - pos);
            System.arraycopy(data, (int) pos, buffer, offset, n);
            return n;
        }
    }

    @Override
    public long getLength() throws SQLException {
        if (!isClosed() && limit == Long.MAX_VALUE)
            awaitPosition(limit);
        synchronized (this) {
            return length;
        }
    }
}
