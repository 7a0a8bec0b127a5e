package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * The lock a store gives out on one of its regions; releasing it frees the same start and length
 * in that store, once.
 */
class RegionLock extends RegionHandle {
    private final Object owner;
    private AbstractStore store;
    private final long start;
    private final long length;
    private final boolean shared;

    RegionLock(Object owner, AbstractStore store, long start, long length, boolean shared) {
        this.owner = owner;
        this.store = store;
        this.start = start;
        this.length = length;
        this.shared = shared;
    }

    protected synchronized void release() throws SQLException {
        if (store != null) {
            AbstractStore held = store;
            store = null;
            held.releaseRegion(start, length);
        }
    }

    public Object getOwner() {
        return owner;
    }

    public String toString() {
        return (shared ? "shared" : "exclusive") + " lock of [" + start + "," + (start + length) + "] for " + owner;
    }
}
