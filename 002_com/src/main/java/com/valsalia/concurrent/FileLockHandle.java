package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

/** A locked region of a local file, held for its owner until released. */
class FileLockHandle extends ResourceHandle {
    private final FileLock lock;

    FileLockHandle(Object owner, FileLock lock) {
        super(owner);
        this.lock = lock;
    }

    public long getOffset() {
        return lock.position();
    }

    public long getLength() {
        return lock.size();
    }

    protected void release() throws SQLException {
        try {
            lock.release();
        } catch (IOException e) {
            throw ErrorFactory.create(e.toString(), 393216);
        }
    }
}
