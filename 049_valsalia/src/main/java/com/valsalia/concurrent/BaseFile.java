package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Base of the table files kept in an EntryCache: a LockableObject that remembers the share
 * mode it was last acquired in and releases its resources when closed.
 */
public abstract class BaseFile extends LockableObject {
    protected int shareMode;
    protected int encoding;

    protected BaseFile(String name, String description, int encoding, int mode, int maxOps)
            throws SQLException {
        super(name, description, mode, maxOps);
        this.encoding = encoding;
        this.shareMode = mode;
    }

    /** The cache hands an open file on in the mode it was acquired in. */
    public void applyMode(int mode) {
        shareMode = mode;
    }

    public boolean isIdle() {
        return lock.isIdle();
    }

    protected abstract void closeResources();

    /** Closes the file if no one holds it. */
    public void close() throws SQLException {
        if (lock.close())
            closeResources();
    }
}
