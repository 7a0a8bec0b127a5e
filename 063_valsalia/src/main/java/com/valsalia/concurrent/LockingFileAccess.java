/*
 * Presents a BufferedBlockCache as a LargeObjectAccess with its own position cursor, so reads,
 * writes, length and truncation go to the cache rather than to a file handle. Region locking stays
 * inside the process, through a RangeLockManager keyed on region offsets only. A mode switch only
 * records the new value inside the gate. Closing releases the cache and nulls it along with the
 * lock manager and gate, so later calls report a closed file.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class LockingFileAccess extends AbstractFileAccess {
    private BufferedBlockCache backend = null;
    private long position = 0;
    private RangeLockManager lockManager = null;

    public LockingFileAccess(String name, BufferedBlockCache backend, int mode, int maxThread) throws SQLException {
        super(name, mode, maxThread);
        this.backend = backend;
        this.lockManager = new RangeLockManager();
    }

    /**
     * backend is nulled even if release throws, and the finally block repeats this along with gate
     * and lockManager.
     */
    protected void closeHandle() throws SQLException {
        try {
            synchronized (lock) {
                if (backend != null) {
                    try {
                        backend.release();
                    } finally {
                        backend = null;
                    }
                }
            }
        } finally {
            gate = null;
            lockManager = null;
            backend = null;
        }
    }

    public void truncateTo(int newMode) throws SQLException {
        if ((mode == newMode)) {
            return;
        }
        lockFile();
        // No handle is reopened; only the mode field changes, inside the gate.
        mode = newMode;
        unlockFile();
    }

    public void seek(long position) throws SQLException {
        this.position = position;
    }

    /**
     * Returns the cache's count unchanged; position advances only for a positive count.
     */
    public int readBytes(byte[] buf, int off, int len) throws SQLException {
        int count = backend.read(position, buf, off, len);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    public void writeBytes(byte[] buf, int off, int len) throws SQLException {
        backend.write(position, buf, off, len);
        position += len;
    }

    protected void truncateUnlocked(long size) throws SQLException {
        backend.truncate(size);
    }

    protected long lengthUnlocked() throws SQLException {
        return backend.length();
    }

    /**
     * The closed check is made under lock, but lockManager is used outside it, and a
     * NullPointerException from a concurrent close is reported as the closed-file error. Only
     * offset and wait reach the lock manager; size and isShared are kept only in the returned
     * DirectRegionLock.
     */
    public DataRegion lockRegion(Object owner, long offset, long size, boolean isShared, int wait) throws SQLException {
        synchronized (lock) {
            if (backend == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
        }

        try {
            if (lockManager.lock(offset, wait)) {
                return new DirectRegionLock(owner, this, offset, size, isShared);
            } else {
                throw SQLState.SQLException("Failed to lock the data region[" + offset + "," +
                     (offset + size) + "] of " + name, 393216);
            }
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        }
    }

    /**
     * Releases by offset alone, matching how lockRegion acquired it; size is not used.
     */
    protected void unlockRegion(long offset, long size) throws SQLException {
        synchronized (lock) {
            if (backend == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            lockManager.unlock(offset);
        }
    }

    /**
     * Answers from the lock manager's record for offset; size and isShared are not consulted.
     */
    public boolean isRegionFree(long offset, long size, boolean isShared) throws SQLException {
        synchronized (lock) {
            if (backend == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }

            return lockManager.isLocked(offset);
        }
    }
}
