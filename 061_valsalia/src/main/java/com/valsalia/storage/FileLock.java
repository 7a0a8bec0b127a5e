package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A lock held on a part of a file, given back with release. RegionLock is the kind the files
 * hand out.
 */
public abstract class FileLock {

    public abstract void release() throws SQLException;

    /** The owner the lock is held for. */
    public abstract Object getOwner();

    /** Releases the lock, if there is one. */
    public static void release(FileLock lock) throws SQLException {
        if (lock != null) {
            lock.release();
        }
    }

    /** Releases every lock of the array that is set; a missing array holds none. */
    public static void releaseAll(FileLock[] locks) throws SQLException {
        if (locks != null) {
            for (int i = 0; i < locks.length; i++) {
                release(locks[i]);
            }
        }
    }
}
