package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A region lock that ObjectCache shares among its users: the lock is given back once the last
 * user released it.
 */
class CachedRangeLock extends RangeLock {
    final RangeLock lock;
    private final ObjectCache cache;
    private int users = 1;

    CachedRangeLock(RangeLock lock, ObjectCache cache) {
        super(lock.getOwner());
        this.lock = lock;
        this.cache = cache;
    }

    /** One more user holds the lock. */
    synchronized void retain() {
        users++;
    }

    @Override
    public Object getKey() {
        return lock.getKey();
    }

    @Override
    public long getPosition() {
        return lock.getPosition();
    }

    @Override
    public long getLength() {
        return lock.getLength();
    }

    @Override
    protected void flush() throws SQLException {
        synchronized (this) {
            if (--users > 0) {
                return;
            }
        }
        cache.removeBlock(this);
        RangeLock.release(lock);
    }
}
