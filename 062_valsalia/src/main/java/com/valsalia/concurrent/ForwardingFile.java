/*
 * Base for FileAccess wrappers. Every listed call passes to the wrapped delegate, so a subclass
 * overrides only what it changes. Region-lock offsets go through adjustOffset first, which lets a
 * subclass map its own offsets onto the delegate's, while lengths, flags and timeouts pass
 * unchanged.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A <code>ForwardingFile</code> is a {@link FileAccess} that forwards all methods invoked
 * on it to another {@link FileAccess}.
 */
public abstract class ForwardingFile extends FileAccess {
    protected FileAccess delegate = null;

    public String toString() {
        return delegate.toString();
    }

    public ForwardingFile(FileAccess delegate) throws SQLException {
        super();
        this.delegate = delegate;
    }

    protected void beforeChange() throws SQLException {
        delegate.beforeChange();
    }

    protected void afterChange() {
        delegate.afterChange();
    }

    /**
     * Closes this file after a failure and returns the exception to throw. If close itself fails,
     * the original error is chained behind the close error, and that close error is returned.
     */
    protected SQLException closeWithException(SQLException e) {
        try {
            close();
        }
        catch (SQLException ignore) {
            ignore.setNextException(e);
            e = ignore;
        }
        return e;
    }

    protected void finalize() throws SQLException {
        super.finalize();
        // Drops the delegate reference only after the superclass finalizer has run.
        delegate = null;
    }

    public void close() throws SQLException {
        delegate.close();
    }

    public boolean hasFlag(int flag) throws SQLException {
        return delegate.hasFlag(flag);
    }

    public void setLockMode(int mode) throws SQLException {
        delegate.setLockMode(mode);
    }

    protected long size() throws SQLException {
        return delegate.size();
    }

    protected void truncate(long size) throws SQLException {
        delegate.truncate(size);
    }

    /**
     * Identity here. For example, a subclass returning fileOffset + 16 would make lockRegion(h, 0,
     * 8, ...) lock [16, 24) on the delegate.
     */
    protected long adjustOffset(long fileOffset) {
        return fileOffset;
    }

    public ObjectList lockRegion(Object holder, long offset, long length, boolean shared, int timeout) throws SQLException {
        return delegate.lockRegion(holder, adjustOffset(offset), length, shared, timeout);
    }

    public boolean tryLockRegion(long offset, long length, boolean shared) throws SQLException {
        return delegate.tryLockRegion(adjustOffset(offset), length, shared);
    }

    protected void unlockRegion(long offset, long length) throws SQLException {
        delegate.unlockRegion(adjustOffset(offset), length);
    }
}
