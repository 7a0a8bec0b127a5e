package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on a region of a file, from start to end, for an owner. release and unlockAll give
 * such locks back; a null lock is skipped.
 */
public abstract class ObjectList {
    public abstract Object getOwner();

    public abstract long getStart();

    public abstract long getEnd();

    /**
     * Gives the lock back to its file.
     */
    protected abstract void unlock() throws SQLException;

    public static void release(ObjectList lock) throws SQLException {
        if (lock != null)
            lock.unlock();
    }

    /**
     * Releases every lock of the array, and reports the first failure after trying all of them.
     */
    public static void unlockAll(ObjectList[] locks) throws SQLException {
        SQLException first = null;
        for (int i = 0; i < locks.length; i++) {
            try {
                release(locks[i]);
            } catch (SQLException e) {
                if (first == null)
                    first = e;
            }
        }
        if (first != null)
            throw first;
    }
}
