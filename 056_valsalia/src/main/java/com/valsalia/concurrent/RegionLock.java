package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

import com.valsalia.global.ErrorFactory;

/**
 * A lock on a region of a data or index file, held until it is released. The index code takes one
 * per index file before it changes the file's keys.
 */
public class RegionLock {

    private final FileLock lock;

    RegionLock(FileLock lock) {
        this.lock = lock;
    }

    public void release() throws SQLException {
        try {
            if (lock.isValid())
                lock.release();
        } catch (IOException e) {
            throw ErrorFactory.wrap("Failed to release a file lock", e);
        }
    }

    /** Releases the lock where there is one. */
    public static void release(RegionLock lock) throws SQLException {
        if (lock != null)
            lock.release();
    }

    /** Releases every lock of the array that is taken; null slots are skipped. */
    public static void releaseAll(RegionLock[] locks) throws SQLException {
        for (int i = 0; i < locks.length; i++)
            release(locks[i]);
    }
}
