package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A lock on a region of a file: who holds it and the region. Releasing it gives the region
 * back; a lock released twice does nothing the second time.
 */
public abstract class RangeLock {
    private final Object owner;

    protected RangeLock(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    /** The key the lock was taken for: its owner. */
    public Object getKey() {
        return owner;
    }

    public Object getLockKey() {
        return owner;
    }

    public abstract long getPosition();

    public abstract long getLength();

    /** Gives the region back. */
    protected void flush() throws SQLException {
    }

    /** Releases LOCK when there is one. */
    public static void release(RangeLock lock) throws SQLException {
        if (lock != null) {
            lock.flush();
        }
    }

    /** Releases every lock of LOCKS; the first failure is thrown after all were tried. */
    public static void releaseAll(RangeLock[] locks) throws SQLException {
        SQLException first = null;
        if (locks != null) {
            for (RangeLock l : locks) {
                try {
                    release(l);
                } catch (SQLException e) {
                    if (first == null) {
                        first = e;
                    }
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
