package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A held lock and the object that holds it; unlock gives the lock back.
 */
public abstract class LockHandle {
    private final Object owner;

    protected LockHandle(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    protected abstract void unlock() throws SQLException;

    /** Gives back the lock; a null handle is ignored. */
    public static void release(LockHandle handle) throws SQLException {
        if (handle != null)
            handle.unlock();
    }

    /** Gives back every lock of the array; the first failure is thrown after all were tried. */
    public static void releaseAll(LockHandle[] handles) throws SQLException {
        SQLException failure = null;
        if (handles != null)
            for (LockHandle h : handles)
                try {
                    release(h);
                } catch (SQLException e) {
                    if (failure == null)
                        failure = e;
                }
        if (failure != null)
            throw failure;
    }
}
