package com.valsalia.storage;

import java.sql.SQLException;

/**
 * The lock on the region [start, start + length) of a file, for its owner, shared or not; release
 * unlocks the region in the file. Written from the files' lockRegion.
 */
class RegionLock extends FileLock {

    private final Object owner;
    private final BaseFile file;
    private final long start;
    private final long length;
    private final boolean shared;
    private boolean released;

    RegionLock(Object owner, BaseFile file, long start, long length, boolean shared) {
        this.owner = owner;
        this.file = file;
        this.start = start;
        this.length = length;
        this.shared = shared;
    }

    public Object getOwner() {
        return owner;
    }

    public synchronized void release() throws SQLException {
        if (!released) {
            released = true;
            file.unlockRegion(start, length);
        }
    }

    public String toString() {
        return (shared ? "shared" : "exclusive") + " lock of " + owner + " on [" + start + "," + (start + length) + ")";
    }
}
