package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A held lock on a byte range of a storage, for one owner. Lock kinds name the range either by
 * offset and length or by position and size; each pair answers through the other.
 */
public abstract class RegionLockHandle {
    private final Object target;

    protected RegionLockHandle(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    public long getOffset() {
        return getPosition();
    }

    public long getLength() {
        return getSize();
    }

    public long getPosition() {
        return -1;
    }

    public long getSize() {
        return 0;
    }

    /** Gives the lock back. */
    protected abstract void release() throws SQLException;

    /** Gives the lock back; a null handle is ignored. */
    public static void release(RegionLockHandle handle) throws SQLException {
        if (handle != null) {
            handle.release();
        }
    }
}
