package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A region lock held through the file channel's FileLock.
 */
public class FileRegionLock extends LockHandle {
    private final FileLock lock;

    FileRegionLock(Object owner, FileLock lock) {
        super(owner);
        this.lock = lock;
    }

    protected synchronized void unlock() throws SQLException {
        try {
            if (lock.isValid())
                lock.release();
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }
}
