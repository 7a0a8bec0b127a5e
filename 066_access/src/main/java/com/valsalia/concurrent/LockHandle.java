package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A byte-range lock held on a file, and who holds it.
 */
public class LockHandle {
    private final FileLock lock;
    final Object owner;

    LockHandle(FileLock lock, Object owner) {
        this.lock = lock;
        this.owner = owner;
    }

    /**
     * Releases the lock; a null handle or one already released is left alone.
     */
    public static void release(LockHandle handle) throws SQLException {
        if (handle != null && handle.lock.isValid()) {
            try {
                handle.lock.release();
            } catch (IOException e) {
                throw SQLState.SQLException("Failed to release a lock", e, 0x60000);
            }
        }
    }
}
