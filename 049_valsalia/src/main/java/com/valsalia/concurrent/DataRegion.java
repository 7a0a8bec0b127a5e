package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region of a data file: length bytes from offset. Positions given to it are relative to the
 * region's start.
 */
public class DataRegion {
    private final long offset;
    private final long length;

    public DataRegion(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    public long length() {
        return length;
    }

    /** Reads up to len bytes from pos of the region; the count read. */
    public int read(long pos, byte[] b, int off, int len, AbstractDataFile store) throws SQLException {
        long left = length - pos;
        if (len > 0 && left <= 0) {
            return -1;
        }
        return store.readRange(offset + pos, b, off, (int) Math.min(len, Math.max(0, left)));
    }

    /** The byte at pos of the region, 0-255, or -1 past the file's end. */
    public int readByte(long pos, AbstractDataFile store) throws SQLException {
        return store.readByteAt(offset + pos);
    }
}
