package com.valsalia.concurrent;

import java.sql.SQLException;

/** A lock on bytes [start, start+length) of a LockableFile; closing it unlocks them in the file. */
class RegionLock extends Lockable {
    private final LockableFile file;
    private final long start;
    private final long length;
    private final boolean shared;
    private boolean open = true;

    RegionLock(Object owner, LockableFile file, long start, long length, boolean shared) {
        super(owner);
        this.file = file;
        this.start = start;
        this.length = length;
        this.shared = shared;
    }

    @Override
    public long getStart() {
        return start;
    }

    @Override
    public long getLength() {
        return length;
    }

    public boolean isShared() {
        return shared;
    }

    @Override
    protected synchronized void close() throws SQLException {
        if (open) {
            open = false;
            file.unlock(start, length);
        }
    }
}
