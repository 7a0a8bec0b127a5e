package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Base of the table files kept in an EntryCache: a LockableObject opened with an access mode and
 * a lock type, that remembers the share mode it was last acquired in and releases its resources
 * when closed.
 */
public abstract class BaseFile extends LockableObject {
    protected int shareMode;
    protected int accessMode;
    protected int lockType;

    /** As the tables call it (AbstractTable through AbstractTable2): the access mode, then the lock type. */
    protected BaseFile(String name, String description, int accessMode, int lockType, int maxOps)
            throws SQLException {
        super(name, description, lockType, maxOps);
        this.accessMode = accessMode;
        this.lockType = lockType;
        this.shareMode = lockType;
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
