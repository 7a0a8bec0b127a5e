/*
 * Forwards each byte-store operation to a wrapped delegate, so a subclass overrides only what it
 * changes. mapOffset is the single hook: the three region-lock methods pass their start position
 * through it, while lengths and every other call reach the delegate untouched.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * Wraps another byte store (the 'delegate') and forwards operations
 * to it, passing region offsets through mapOffset.
 */
public abstract class ForwardingAccessor extends AbstractByteStore {
public String toString() {
    return delegate.toString();
}
public ForwardingAccessor(final AbstractByteStore src) throws SQLException {
    this.delegate = src;
}
protected void acquire(final long startPos) throws SQLException {
    delegate.acquire(startPos);
}
protected void release() {
    delegate.release();
}
/**
 * Flushes through sync before the caller rethrows; if sync itself fails, its exception becomes the
 * head with src chained behind it through setNextException, otherwise src is returned as it was.
 */
protected SQLException chainException(SQLException src) {
    try {
        this.sync();
    } catch (SQLException e) {
        e.setNextException(src);
        src = e;
    }
    return src;
}
protected void finalize() throws SQLException {
    super.finalize();
    delegate = null;
}
protected void sync() throws SQLException {
    delegate.sync();
}
public int available() {
    return delegate.available();
}
public void setMode(final int mode) {
    delegate.setMode(mode);
}

public boolean isCached(final int prefetchSize) throws SQLException {
    return delegate.isCached(prefetchSize);
}

public void setSize(int size) throws SQLException {
    delegate.setSize(size);
}
protected long getLength() throws SQLException {
    return delegate.getLength();
}
protected void truncateAt(final long length) throws SQLException {
    delegate.truncateAt(length);
}
public File getFile() {
    return delegate.getFile();
}
/**
 * Identity here, so a lock at position 100 locks delegate position 100; overriding it shifts only
 * lock positions, not reads, writes or lengths.
 */
protected long mapOffset(final long offset) {
    return offset;
}
protected AbstractByteStore delegate = null;
public LockHandle lockRegion(final Object owner, final long pos, final long len, final boolean isShared,
        final int timeoutMillis) throws SQLException {
    return delegate.lockRegion(owner, mapOffset(pos), len, isShared, timeoutMillis);
}
public boolean tryLock(final long pos, final long len, final boolean isShared) throws SQLException {
    return delegate.tryLock(mapOffset(pos), len, isShared);
}
protected void releaseLock(final long pos, final long len) throws SQLException {
    delegate.releaseLock(mapOffset(pos), len);
}
}
