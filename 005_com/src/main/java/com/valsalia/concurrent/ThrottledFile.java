package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * This class provides a way to have several concurrent file access to the same
 * file.<br />
 * It allows access control between threads, but has no control over access
 * between different processes.
 *
 */
public abstract class ThrottledFile extends ForwardingAccessor {

    /**
     * One permit gives one thread at a time exclusive access. sync sets this to null so later
     * acquire calls report a closed file.
     */
    private volatile Semaphore accessLock = null;

    /**
     * Acquires exclusive access to the file; throws if the file has been closed.
     *
     * @param locks
     * @throws SQLException
     */
    protected void acquire(long locks) throws SQLException {
        // An interrupted wait is retried once. A second interrupt becomes an SQLException with
        // code 721152.
        Semaphore lock = accessLock;
        if (lock != null) {
            try {
                lock.acquire();
            } catch (InterruptedException e1) {
                try {
                    lock.acquire();
                } catch (InterruptedException e2) {
                    throw SqlErrors.createSqlException(e2.getMessage(),
                            721152);
                }
            }
        } else {
            throw SqlErrors.createSqlException("Failed to access file " + //$NON-NLS-1$
                    this + " for it has been closed.", //$NON-NLS-1$
                    393216);
        }
    }

    /**
     * Releases the access lock.
     */
    protected void release() {
        Semaphore lock = accessLock;
        if (lock != null) {
            lock.release();
        }
    }

    protected void sync() throws SQLException{
        // The semaphore is cleared only after super.sync returns. If super.sync throws, acquire
        // still works.
        super.sync();
        accessLock = null;
    }

    public ThrottledFile(AbstractByteStore source, StorageConfig config) throws SQLException{
        super(source);
        
        // Waits for the permit are bounded by config.lockTimeout.
        accessLock = new Semaphore(1, config.lockTimeout);
    }
}
