package com.valsalia.storage;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * A region lock that the file system holds for a local file.
 */
class FileRegionLock extends RegionLock {
    private FileLock lock;

    FileRegionLock(Object owner, FileLock lock) {
        super(owner);
        this.lock = lock;
    }

    @Override
    public long getPosition() {
        return lock.position();
    }

    @Override
    public long getLength() {
        return lock.size();
    }

    @Override
    protected synchronized void flush() throws SQLException {
        if (lock != null) {
            try {
                if (lock.isValid()) {
                    lock.release();
                }
            } catch (IOException e) {
                throw ErrorFactory.create(e, 0x60000);
            } finally {
                lock = null;
            }
        }
    }
}
