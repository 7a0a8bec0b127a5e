/*
 * Exposes the window from startOffset to endOffset of a delegate store as offsets from zero,
 * clipping reads and writes at the window's end.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

public class RangedBlobStream extends DelegatingResource {
    private long startOffset;
    private long endOffset;
    /**
     * Absolute offset in the delegate; it stays 0 until the first seek, so callers seek before any
     * read or write.
     */
    private long currentOffset;

    public RangedBlobStream(RandomAccessStore delegate, long startOffset, long endOffset) throws SQLException {
        super(delegate);
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public void seek(long offset) throws SQLException {
        // With startOffset 100, seek(20) moves the delegate to 120.
        currentOffset = startOffset + offset;
        delegate.seek(currentOffset);
    }

    @Override
    public int read(byte[] data, int offset, int length) throws SQLException {
        // At 120 with endOffset 130, a 50-byte read asks for 10; at or past the end it returns -1.
        if (currentOffset + length > endOffset) {
            length = (int)(endOffset - currentOffset);
            if (length <= 0)
                return -1;
        }
        int count = delegate.read(data, offset, length);
        if (count > 0)
            currentOffset += count;
        return count;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws SQLException {
        // Writes are clipped the same way; at or past the end nothing is written and the offset
        // stays put.
        if (currentOffset + length > endOffset) {
            length = (int)(endOffset - currentOffset);
            if (length <= 0)
                return;
        }
        delegate.write(data, offset, length);
        currentOffset += length;
    }
}
