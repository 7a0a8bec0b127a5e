package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region held in the access that locked it; releasing unlocks it there.
 */
class DirectRegionLock extends DataRegion {
    private LargeObjectAccess access;
    private final long offset;
    private final long size;
    final boolean shared;

    DirectRegionLock(Object owner, LargeObjectAccess access, long offset, long size, boolean shared) {
        super(owner);
        this.access = access;
        this.offset = offset;
        this.size = size;
        this.shared = shared;
    }

    public void release() throws SQLException {
        if (access != null) {
            LargeObjectAccess a = access;
            access = null;
            a.unlockRegion(offset, size);
        }
    }
}
