package com.dorlafen.io;

import java.sql.SQLException;

/**
 * The storage of an archive entry still being copied into its temporary file: each read, write
 * or lock waits until the copy has reached the bytes it covers.
 */
class CachedObjectStream extends DelegatingStorage {
    private final CachedFileObject locator;
    private long position = -1;

    CachedObjectStream(AbstractLobStream delegate, CachedFileObject locator, ConnectionSettings config) {
        super(delegate);
        this.locator = locator;
    }

    @Override
    protected long getRawLength() throws SQLException {
        return locator.getLength();
    }

    @Override
    protected void setLength(long length) throws SQLException {
        locator.awaitBytes(length);
        locator.stopAndWait();
        delegate.setLength(length);
    }

    @Override
    public void seek(long position) throws SQLException {
        this.position = position;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws SQLException {
        locator.awaitBytes(position + length);
        delegate.seek(position);
        int count = delegate.read(buf, offset, length);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    @Override
    public void write(byte[] buf, int offset, int length) throws SQLException {
        locator.awaitBytes(position + length);
        delegate.seek(position);
        delegate.write(buf, offset, length);
        position += length;
    }

    @Override
    protected void acquire(long position) throws SQLException {
        locator.awaitBytes(position);
        super.acquire(position);
    }
}
