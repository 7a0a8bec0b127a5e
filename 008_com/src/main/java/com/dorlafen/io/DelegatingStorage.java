package com.dorlafen.io;

import java.io.File;
import java.sql.SQLException;

/**
 * Storage over another storage, the delegate: every call goes on to it unchanged, and the
 * wrappers (bounded view, block and window caches, encryption, locking) override what they add.
 * translateOffset maps a position of this storage to one of the delegate.
 */
public abstract class DelegatingStorage extends AbstractLobStream {
    protected AbstractLobStream delegate;

    protected DelegatingStorage(AbstractLobStream delegate) {
        this.delegate = delegate;
    }

    protected long translateOffset(long offset) {
        return offset;
    }

    @Override
    protected void acquire(long position) throws SQLException {
        delegate.acquire(translateOffset(position));
    }

    @Override
    protected void release() {
        delegate.release();
    }

    @Override
    public int getSize() {
        return delegate.getSize();
    }

    @Override
    public void setBlockSize(int size) {
        delegate.setBlockSize(size);
    }

    @Override
    public boolean ensureSpace(int desired) throws SQLException {
        return delegate.ensureSpace(desired);
    }

    @Override
    public void setCapacity(int capacity) throws SQLException {
        delegate.setCapacity(capacity);
    }

    @Override
    protected void flush() throws SQLException {
        delegate.flush();
    }

    @Override
    protected void setLength(long length) throws SQLException {
        delegate.setLength(translateOffset(length));
    }

    @Override
    protected long getRawLength() throws SQLException {
        return delegate.getRawLength();
    }

    @Override
    public void seek(long position) throws SQLException {
        delegate.seek(translateOffset(position));
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws SQLException {
        return delegate.read(buf, offset, length);
    }

    @Override
    public void write(byte[] buf, int offset, int length) throws SQLException {
        delegate.write(buf, offset, length);
    }

    @Override
    public File getFile() {
        return delegate.getFile();
    }

    @Override
    public CloseableHandle openHandle(Object owner, long position, long length, boolean shared, int mode)
            throws SQLException {
        return delegate.openHandle(owner, translateOffset(position), length, shared, mode);
    }

    @Override
    public boolean tryLock(long position, long length, boolean shared) throws SQLException {
        return delegate.tryLock(translateOffset(position), length, shared);
    }

    @Override
    protected void unlock(long position, long length) throws SQLException {
        delegate.unlock(translateOffset(position), length);
    }
}
