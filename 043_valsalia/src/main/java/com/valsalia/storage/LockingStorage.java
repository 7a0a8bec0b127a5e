package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Storage base that holds the file name, the access mode, the monitor that guards the handle and
 * the write lock that the positioned operations of Storage take, waiting at most the timeout.
 */
abstract class LockingStorage extends Storage {

    protected String fileName;
    protected int accessMode;
    protected final Object monitor = new Object();
    protected ReentrantLock writeLock = new ReentrantLock();
    protected int timeout;

    protected LockingStorage(String fileName, int mode, int timeout) throws SQLException {
        this.fileName = fileName;
        this.accessMode = mode;
        this.timeout = timeout;
    }

    protected void lockForWrite() throws SQLException {
        ReentrantLock lock = writeLock;
        if (lock == null)
            throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 393216);
        try {
            if (!lock.tryLock(Math.max(timeout, 0), TimeUnit.MILLISECONDS))
                throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + timeout
                        + " msecs to lock " + fileName, 393216);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw SQLState.SQLException(null, e, 393216);
        }
    }

    protected void unlockWrite() {
        ReentrantLock lock = writeLock;
        if (lock != null && lock.isHeldByCurrentThread())
            lock.unlock();
    }

    /**
     * True when the write lock is free or already held by this thread, so a caller can go on
     * without waiting.
     */
    public boolean tryReserve(int mode) throws SQLException {
        ReentrantLock lock = writeLock;
        if (lock == null || !lock.tryLock())
            return false;
        lock.unlock();
        return true;
    }

    public String toString() {
        return fileName;
    }
}
