package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held by an owner; release frees it.
 */
public abstract class LockHandle {
    private final Object owner;

    protected LockHandle(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    protected abstract void release() throws SQLException;

    /** Frees the lock; null is ignored. */
    public static void unlock(LockHandle handle) throws SQLException {
        if (handle != null) {
            handle.release();
        }
    }

    /** Frees every lock of the array, null entries aside; the first error is thrown after. */
    public static void releaseAll(LockHandle[] handles) throws SQLException {
        SQLException first = null;
        for (int i = 0; handles != null && i < handles.length; i++) {
            try {
                unlock(handles[i]);
            } catch (SQLException e) {
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
