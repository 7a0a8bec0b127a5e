package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A store that reads and writes through the store it wraps, at a position of its own.
 */
public class BlobStream extends DelegatingResource {
    protected final CacheConfig config;

    public BlobStream(RandomAccessStore delegate, CacheConfig config) throws SQLException {
        super(delegate);
        this.config = config;
    }

    @Override
    public void seek(long position) throws SQLException {
        delegate.seek(position);
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws SQLException {
        return delegate.read(bytes, offset, length);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws SQLException {
        delegate.write(bytes, offset, length);
    }
}
