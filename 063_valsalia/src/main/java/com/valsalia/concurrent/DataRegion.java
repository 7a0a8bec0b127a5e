package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A locked region of a file, held for an owner until released.
 */
public abstract class DataRegion {
    protected final Object owner;

    protected DataRegion(Object owner) {
        this.owner = owner;
    }

    public Object getOwner() {
        return owner;
    }

    public abstract void release() throws SQLException;

    /** Releases a region; null is nothing to release. */
    public static void release(DataRegion region) throws SQLException {
        if (region != null)
            region.release();
    }
}
