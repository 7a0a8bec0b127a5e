package com.dorlafen.concurrent;

import com.dorlafen.global.DataHandle;

import java.sql.SQLException;

/** The length chars of another source from offset, read from their own start. */
public class SourceRegion extends DataHandle {
    private final DataHandle base;
    private final long offset;
    private final long length;

    public SourceRegion(DataHandle base, long offset, long length) {
        this.base = base;
        this.offset = offset;
        this.length = length;
    }

    public int readAt(long pos, char[] c, int off, int len) throws SQLException {
        if (pos >= length) {
            return len == 0 ? 0 : -1;
        }
        return base.readAt(offset + pos, c, off, (int) Math.min(len, length - pos));
    }
}
