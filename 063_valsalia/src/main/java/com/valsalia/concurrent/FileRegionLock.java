package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A region held by an operating-system file lock.
 */
class FileRegionLock extends DataRegion {
    private FileLock lock;

    FileRegionLock(Object owner, FileLock lock) {
        super(owner);
        this.lock = lock;
    }

    public void release() throws SQLException {
        if (lock != null) {
            try {
                if (lock.isValid())
                    lock.release();
            } catch (IOException e) {
                throw SQLState.SQLException(e.toString(), 393216);
            } finally {
                lock = null;
            }
        }
    }
}
