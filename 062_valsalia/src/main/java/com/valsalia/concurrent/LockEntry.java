package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region lock shared by the callers that asked the RegionLockManager for the same region: each
 * request counts once, and the region is given back to its file when the last one releases it.
 * Written from RegionLockManager, its only creator.
 */
class LockEntry extends ObjectList {

    final ObjectList region;

    private final RegionLockManager manager;

    private int count = 1;

    LockEntry(ObjectList region, RegionLockManager manager) {
        this.region = region;
        this.manager = manager;
    }

    /** One more holder of the region. */
    synchronized void touch() {
        count++;
    }

    public Object getOwner() {
        return region.getOwner();
    }

    public long getStart() {
        return region.getStart();
    }

    public long getEnd() {
        return region.getEnd();
    }

    protected void unlock() throws SQLException {
        synchronized (this) {
            if (count == 0 || --count > 0)
                return;
        }
        manager.removeEntry(this);
        ObjectList.release(region);
    }
}
