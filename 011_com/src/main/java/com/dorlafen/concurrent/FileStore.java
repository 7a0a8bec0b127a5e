package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A pooled object over a stored file: its lock counter, the time to wait for it, and the resource
 * that is non-null while it is open.
 */
public abstract class FileStore extends ManagedObject {
    /** Milliseconds to wait for the object. */
    protected int timeout;
    /** Non-null while the store is open. */
    protected Object resource;

    protected FileStore(String key, String name, int level, int timeout, int maxCount) throws SQLException {
        super(key, name, level, maxCount);
        this.timeout = timeout;
        this.resource = this;
    }

    /** Fails when the store has been closed. */
    public void checkOpen() throws SQLException {
        checkNotClosed();
    }

    /** Takes the object at the level while delay is non-zero, and gives it back when delay is 0. */
    public void applyLock(int level, int delay) throws SQLException {
        if (delay != 0) {
            acquire(level);
        } else {
            release(level, 0);
        }
    }

    /** Closes the store's files; subclasses that hold files override it. */
    public void closeDatabase() throws SQLException {
    }

    public void close() throws SQLException {
        try {
            closeDatabase();
        } finally {
            resource = null;
            closeLock();
        }
    }
}
