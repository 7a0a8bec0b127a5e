package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock taken on behalf of an owner (a connection, a session or a statement); releasing it
 * frees what it holds.
 */
public abstract class LockHandle {
    protected final Object owner;

    protected LockHandle(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    /** Frees what this lock holds. */
    protected abstract void close() throws SQLException;

    /** Releases the lock; a null lock (none was needed) is ignored. */
    public static void release(LockHandle lock) throws SQLException {
        if (lock != null)
            lock.close();
    }

    /** Releases every lock of the array, each even if an earlier one fails; the first error is thrown. */
    public static void releaseAll(LockHandle[] locks) throws SQLException {
        if (locks == null)
            return;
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
