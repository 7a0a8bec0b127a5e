package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A locked region of a store, held for its owner until it is released.
 */
public abstract class RegionLock {
    /** The object that holds the lock. */
    protected final Object lockable;

    protected RegionLock(Object lockable) {
        this.lockable = lockable;
    }

    /** Frees the region for other holders. */
    public abstract void release() throws SQLException;

    /** Frees the lock's region; a null lock (none taken) is passed over. */
    public static void release(RegionLock lock) throws SQLException {
        if (lock != null) {
            lock.release();
        }
    }
}
