package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on a range of bytes of a file or on a record, by its owner (a connection or
 * statement). release frees it.
 */
public abstract class Lockable {
    private final Object owner;

    protected Lockable(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    public abstract long getStart();

    public abstract long getLength();

    /** Frees the lock. */
    protected abstract void close() throws SQLException;

    public void release() throws SQLException {
        close();
    }

    /** Frees lock; null is no lock. */
    public static void release(Lockable lock) throws SQLException {
        if (lock != null)
            lock.close();
    }
}
