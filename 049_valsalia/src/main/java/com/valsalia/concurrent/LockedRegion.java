package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A locked region of a file storage (shared or not, as it was asked); closing it unlocks the
 * region, once.
 */
class LockedRegion extends LockHandle {
    private final AbstractDataFile file;
    private final long from;
    private final long length;
    private boolean open = true;

    LockedRegion(Object owner, AbstractDataFile file, long from, long length, boolean shared) {
        super(owner);
        this.file = file;
        this.from = from;
        this.length = length;
    }

    protected synchronized void close() throws SQLException {
        if (open) {
            open = false;
            file.unlockRange(from, length);
        }
    }
}
