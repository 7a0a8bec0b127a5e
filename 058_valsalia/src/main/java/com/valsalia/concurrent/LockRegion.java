package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A byte range of a store locked by lockRegion or tryLockRegion; it stays locked until release.
 */
public class LockRegion
{
    private RandomAccessStore store;

    private final long start;

    private final long length;

    public LockRegion(RandomAccessStore store, long start, long length, boolean shared)
    {
        this.store = store;
        this.start = start;
        this.length = length;
    }

    /**
     * Unlocks the range; a second call does nothing.
     */
    public void release() throws SQLException
    {
        if (store != null)
        {
            store.unlockRegion(start, length);
            store = null;
        }
    }
}
