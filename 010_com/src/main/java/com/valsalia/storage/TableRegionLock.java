package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A region lock that a storage keeps itself, given back through its unlockRegion.
 */
class TableRegionLock extends RegionLock {
    private PositionedStorage storage;
    private final long position;
    private final long length;
    private final boolean shared;

    TableRegionLock(Object owner, PositionedStorage storage, long position, long length, boolean shared) {
        super(owner);
        this.storage = storage;
        this.position = position;
        this.length = length;
        this.shared = shared;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return length;
    }

    public boolean isShared() {
        return shared;
    }

    @Override
    protected synchronized void flush() throws SQLException {
        if (storage != null) {
            try {
                storage.unlockRegion(position, length);
            } finally {
                storage = null;
            }
        }
    }
}
