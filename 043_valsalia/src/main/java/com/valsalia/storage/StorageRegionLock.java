package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Region lock of a Storage; unlocking hands the region back to the storage's lock table.
 */
class StorageRegionLock extends RegionLock {

    private Storage storage;
    private final boolean wait;

    StorageRegionLock(Object owner, Storage storage, long offset, long length, boolean wait) {
        super(owner, offset, length);
        this.storage = storage;
        this.wait = wait;
    }

    public void unlock() throws SQLException {
        if (storage != null) {
            Storage s = storage;
            storage = null;
            s.unlockRegion(offset, length);
        }
    }
}
