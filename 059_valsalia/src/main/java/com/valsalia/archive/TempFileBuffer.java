package com.valsalia.archive;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Scratch bytes kept in memory up to cacheSize; beyond that they move to a temporary file in the
 * given directory, which close deletes.
 */
public class TempFileBuffer {
    private final File dir;
    private final int cacheSize;
    private byte[] cache = new byte[1024];
    private long length = 0;
    private TempFile spill = null;

    public TempFileBuffer(File dir, int cacheSize) {
        this.dir = dir;
        this.cacheSize = cacheSize;
    }

    public long length() throws SQLException {
        return length;
    }

    /** Reads len bytes from pos; returns how many were there. */
    public int read(long pos, byte[] buf, int off, int len) throws SQLException {
        if (spill != null) {
            return spill.readAt(pos, buf, off, len);
        }
        int n = (int) Math.max(0, Math.min(len, length - pos));
        if (n > 0) {
            System.arraycopy(cache, (int) pos, buf, off, n);
        }
        return n;
    }

    /** Writes len bytes at pos; writing past the end grows the buffer. */
    public void write(long pos, byte[] buf, int off, int len) throws SQLException {
        if (spill == null && pos + len > cacheSize) {
            spill = new TempFile(dir);
            spill.writeAt(0, cache, 0, (int) length);
            cache = null;
        }
        if (spill != null) {
            spill.writeAt(pos, buf, off, len);
        } else {
            if (pos + len > cache.length) {
                cache = Arrays.copyOf(cache, (int) Math.max(pos + len, cache.length * 2L));
            }
            System.arraycopy(buf, off, cache, (int) pos, len);
        }
        length = Math.max(length, pos + len);
    }

    public void setLength(long newLength) throws SQLException {
        if (spill != null) {
            spill.truncate(newLength);
        } else if (newLength > cache.length) {
            write(newLength - 1, new byte[1], 0, 1);
        } else if (newLength > length) {
            Arrays.fill(cache, (int) length, (int) newLength, (byte) 0);
        } else if (newLength < length) {
            Arrays.fill(cache, (int) newLength, (int) length, (byte) 0);
        }
        length = newLength;
    }

    public void close() {
        if (spill != null) {
            spill.close();
            spill = null;
        }
        cache = null;
    }
}
