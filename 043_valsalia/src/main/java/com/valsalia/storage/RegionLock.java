package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A lock held on a byte region of a storage, as Storage.lockRegion hands it out.
 */
public abstract class RegionLock {

    protected final Object owner;
    protected final long offset;
    protected final long length;

    protected RegionLock(Object owner, long offset, long length) {
        this.owner = owner;
        this.offset = offset;
        this.length = length;
    }

    public Object getOwner() {
        return owner;
    }

    public abstract void unlock() throws SQLException;

    /** Unlocks the given lock; a null lock is ignored. */
    public static void release(RegionLock lock) throws SQLException {
        if (lock != null)
            lock.unlock();
    }
}
