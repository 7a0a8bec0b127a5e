package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * One region lock shared by everyone who asked LockCache for the same owner and range. Each user
 * retains it once; the last release gives the region back and takes it out of the cache.
 */
public class PooledLock extends RegionLockHandle {
    final RegionLockHandle handle;
    private final LockCache cache;
    private int users = 1;

    PooledLock(RegionLockHandle handle, LockCache cache) {
        super(handle.getTarget());
        this.handle = handle;
        this.cache = cache;
    }

    public long getOffset() {
        return handle.getOffset();
    }

    public long getLength() {
        return handle.getLength();
    }

    synchronized void retain() {
        users++;
    }

    protected void release() throws SQLException {
        synchronized (this) {
            if (users == 0 || --users > 0) {
                return;
            }
        }
        cache.release(this);
        RegionLockHandle.release(handle);
    }
}
