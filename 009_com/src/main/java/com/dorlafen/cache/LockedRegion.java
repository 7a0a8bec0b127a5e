package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A locked region of a store; closing it unlocks the region.
 */
class LockedRegion extends LargeObjectHandle {
    private final RandomAccessStore store;
    private final long offset;
    private final long length;
    final boolean readOnly;

    LockedRegion(Object owner, RandomAccessStore store, long offset, long length, boolean readOnly) {
        super(owner);
        this.store = store;
        this.offset = offset;
        this.length = length;
        this.readOnly = readOnly;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public long position() {
        return offset;
    }

    @Override
    protected void doClose() throws SQLException {
        store.unlockRange(offset, length);
    }
}
