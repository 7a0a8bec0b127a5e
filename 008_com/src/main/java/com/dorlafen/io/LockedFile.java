/*
 * Wraps another lob stream and serializes access to it through a one-permit FairSemaphore built
 * with the config's timeout. Once flush drops the semaphore, acquire raises a closed-file error
 * and release does nothing.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public abstract class LockedFile extends DelegatingStorage {
    private FairSemaphore lock = null;

    public LockedFile(AbstractLobStream storage, ConnectionSettings config) throws SQLException {
        super(storage);
        // With a single permit, each acquire excludes all others until its release.
        lock = new FairSemaphore(1, config.timeout);
    }

    @Override
    protected void acquire(long timeout) throws SQLException{
        if (lock == null) {
            throw SqlErrors.create("Failed to access file " + this + " for it has been closed.", 393216);
        }
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            try {
                lock.acquire();// 2次机会
            } catch (InterruptedException e1) {
                throw SqlErrors.create(e1.getMessage(), 721152);
            }
        }
    }

    @Override
    protected void release() {
        if (lock != null) {
            lock.release();
        }
    }

    @Override
    protected void flush() throws SQLException {
        super.flush();
        lock = null;
    }
}
