/*
 * Adapts a FileAccessor into a LockedFile with its own read/write cursor and per-region locks held
 * in a KeyedLockManager. seek only moves the cursor; readBytes and writeBytes work at it and
 * advance it, and a write marks the owning FileHandle dirty. sync commits a dirty RemoteFile
 * owner, then drops accessor, locks and owner, after which the lock methods report the file as
 * closed.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

public class LockedFileResource extends LockedFile {
public LockedFileResource(String filename, FileHandle handle, FileAccessor accessor2, final int minBufferPow2,
        final int capacity) throws SQLException {
    super(filename, minBufferPow2, capacity);
    this.owner = handle;
    this.accessor = accessor2;
    this.locks = new KeyedLockManager();
}
public File getFile() {
    return accessor == null ? null : accessor.getFile();
}
protected void sync() throws SQLException {
    try {
        synchronized (lock) {
            // instanceof is false for null, so the commit is skipped once an earlier sync has
            // cleared owner.
            if (owner instanceof FileHandle) {
                if (owner.isDirty()) {
                    if (owner instanceof RemoteFile) {
                        ((RemoteFile) owner).commit();
                    }
                }
            }
        }
    } finally {
        // Cleared in finally even when commit throws, so after any sync this object cannot serve
        // locks again.
        this.accessLock = null;
        this.locks = null;
        this.accessor = null;
        this.owner = null;
    }
}
public void setSize(final int size) throws SQLException {
    // The mode change runs only when available() differs from size, with acquire(0) and release
    // around setMode.
    if (this.available() != size) {
        this.acquire(0);
        this.setMode(size);
        this.release();
    }
}
private FileHandle owner;
private FileAccessor accessor = null;
private long pos = 0;
public void seek(final long pos) throws SQLException {
    this.pos = pos;
}
public int readBytes(final byte[] buf, final int offset, final int length) throws SQLException {
    int ni = accessor.read(pos, buf, offset, length);
    // Only a positive count advances the cursor; zero or a negative result leaves it where it was.
    if (ni > 0) {
        pos += ni;
    }
    return ni;
}
public void writeBytes(final byte[] buf, final int offset, final int len) throws SQLException {
    accessor.write(pos, buf, offset, len);
    pos += len;
    if (owner instanceof FileHandle) {
        owner.setDirty(true);
    }
}
protected void truncateAt(final long index) throws SQLException {
    accessor.seek(index);
}
protected long getLength() throws SQLException {
    return accessor.size();
}
private KeyedLockManager locks = null;
public LockHandle lockRegion(final Object owner, final long start, final long end, final boolean isShared,
        final int timeoutMillis) throws SQLException {
    // The closed check runs under lock but tryAcquire below runs outside it; a sync in between
    // nulls locks, and the resulting NullPointerException is turned into the same closed-file
    // error.
    synchronized (lock) {
        if (accessor == null) {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                "Failed to access file ").append(fileName).append(" for it has been closed.").toString(),
                                                                 393216);
        }
    }
    try {
        // Locks are keyed by start alone and wait at most timeoutMillis; end and isShared only
        // travel into the returned ByteRange.
        if (!locks.tryAcquire(start, timeoutMillis)) {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                "Failed to lock the data region[").append(start).append(",").append(start + end).append("] of ").append(
                fileName).toString(), 721152);
        }
        // owner here is the parameter, which shadows the field, so the range records the caller's
        // object rather than the FileHandle.
        return new ByteRange(owner, this, start, end, isShared);
    } catch (NullPointerException e) {
        throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
            "Failed to access file ").append(fileName).append(" for it has been closed.").toString(),
                                                             393216);
    }
}
protected void releaseLock(final long start, final long length) throws SQLException {
    synchronized (lock) {
        if (accessor == null) {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                "Failed to access file ").append(fileName).append(" for it has been closed.").toString(),
                                                                 393216);
        }
        // Releases by the start key only; length is not consulted.
        locks.release(start);
    }
}
public boolean tryLock(final long start, final long len, final boolean isShared) throws SQLException {
    synchronized (lock) {
        if (accessor == null) {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(
                "Failed to access file ").append(fileName).append(" for it has been closed.").toString(),
                                                                 393216);
        }
        return locks.forget(start);
    }
}
}
