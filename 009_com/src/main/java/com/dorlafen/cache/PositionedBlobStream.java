/*
 * Reads and writes a delegate store at its own position, calling locator.awaitBytes up to the end
 * of each requested span before touching the delegate. The reported length comes from the locator
 * rather than the delegate.
 */
package com.dorlafen.cache;

import java.sql.SQLException;

class PositionedBlobStream extends BlobStream {
    private StreamingFile locator;
    /**
     * Starts at -1, so seek must be called before the first read or write.
     */
    private long position = -1;

    protected PositionedBlobStream(RandomAccessStore delegate, StreamingFile locator, CacheConfig cacheConfig) throws SQLException {
        super(delegate, cacheConfig);
        this.locator = locator;
    }

    @Override
    protected long fileLength() throws SQLException {
        return locator.getLength();
    }

    /**
     * Waits for the locator up to the new length and stops it before the delegate is truncated.
     */
    @Override
    protected void truncateTo(long newLength) throws SQLException {
        locator.awaitBytes(newLength);
        locator.stopAndWait();
        delegate.truncateTo(newLength);
    }

    @Override
    public void seek(long pos) throws SQLException {
        this.position = pos;
    }

    @Override
    public int read(byte[] b, int offset, int length) throws SQLException {
        // Waits for the whole requested span even if the delegate then returns fewer bytes, and
        // re-seeks the delegate because it may be shared.
        locator.awaitBytes(position + length);
        delegate.seek(position);
        int count = delegate.read(b, offset, length);
        if (count > 0)
            position += (long)count;
        return count;
    }

    @Override
    public void write(byte[] value, int offset, int length) throws SQLException {
        locator.awaitBytes(position + length);
        delegate.seek(position);
        delegate.write(value, offset, length);
        // Advances by the full length, since the delegate write reports no count.
        position += length;
    }

    @Override
    protected void lock(long n) throws SQLException {
        locator.awaitBytes(n);
        super.lock(n);
    }
 
}
