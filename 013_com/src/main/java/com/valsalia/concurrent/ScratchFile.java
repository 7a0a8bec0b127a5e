package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Working storage read and written at positions, kept in memory in chunks of a given size.
 */
public class ScratchFile {
    private byte[][] chunks = new byte[16][];
    private final int chunkSize;
    private long length;

    private ScratchFile(int chunkSize) {
        this.chunkSize = Math.max(chunkSize, 4096);
    }

    public static ScratchFile create(ConnectionConfig config, int chunkSize) {
        return new ScratchFile(chunkSize);
    }

    public synchronized long length() {
        return length;
    }

    public synchronized void write(long position, byte[] b, int offset, int count) throws SQLException {
        for (int i = 0; i < count; ) {
            long p = position + i;
            int c = (int) (p / chunkSize);
            int at = (int) (p % chunkSize);
            if (c >= chunks.length) {
                byte[][] grown = new byte[Math.max(chunks.length * 2, c + 1)][];
                System.arraycopy(chunks, 0, grown, 0, chunks.length);
                chunks = grown;
            }
            if (chunks[c] == null) {
                chunks[c] = new byte[chunkSize];
            }
            int n = Math.min(count - i, chunkSize - at);
            System.arraycopy(b, offset + i, chunks[c], at, n);
            i += n;
        }
        length = Math.max(length, position + count);
    }

    /** Reads up to count bytes; fewer at the end, -1 past it. */
    public synchronized int read(long position, byte[] b, int offset, int count) throws SQLException {
        if (position >= length) {
            return -1;
        }
        count = (int) Math.min(count, length - position);
        for (int i = 0; i < count; ) {
            long p = position + i;
            int c = (int) (p / chunkSize);
            int at = (int) (p % chunkSize);
            int n = Math.min(count - i, chunkSize - at);
            if (chunks[c] == null) {
                java.util.Arrays.fill(b, offset + i, offset + i + n, (byte) 0);
            } else {
                System.arraycopy(chunks[c], at, b, offset + i, n);
            }
            i += n;
        }
        return count;
    }

    public synchronized void close() {
        chunks = new byte[1][];
        length = 0;
    }
}
