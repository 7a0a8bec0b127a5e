package com.valsalia.file;

import java.io.IOException;

/**
 * A lock on a byte range of a DataFile.
 */
public class FileLock {
    private final java.nio.channels.FileLock lock;

    FileLock(java.nio.channels.FileLock lock) {
        this.lock = lock;
    }

    /**
     * Releases lock; null is allowed.
     */
    public static void release(FileLock lock) {
        if (lock != null) {
            try {
                lock.lock.release();
            } catch (IOException ignored) {
                // the channel is closed, which released the lock already
            }
        }
    }

    public static void releaseAll(FileLock[] locks) {
        for (int i = 0; i < locks.length; i++)
            release(locks[i]);
    }
}
