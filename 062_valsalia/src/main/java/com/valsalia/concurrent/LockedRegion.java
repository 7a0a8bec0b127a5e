package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region lock an open file handed out: the owner, the region from offset for length bytes, and
 * whether it is shared. Unlocking gives the region back to the file.
 */
public class LockedRegion extends ObjectList {
    private final Object owner;
    private final FileAccess file;
    private final long offset;
    private final long length;
    private final boolean shared;

    public LockedRegion(Object owner, FileAccess file, long offset, long length, boolean shared) {
        this.owner = owner;
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.shared = shared;
    }

    public Object getOwner() {
        return this.owner;
    }

    public long getStart() {
        return this.offset;
    }

    public long getEnd() {
        return this.offset + this.length;
    }

    protected void unlock() throws SQLException {
        this.file.unlockRegion(this.offset, this.length);
    }
}
