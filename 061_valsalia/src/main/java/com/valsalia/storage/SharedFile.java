package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A table's file that the connections opening it share through a StorageCache (in no file;
 * written from its subclasses AbstractTable, PooledTable, MappedTextTable and CompressedFile2 and the
 * pool that hands them out): it is kept under its key, counts its users (acquire adds them,
 * release(count, reason) gives them back), is idle and may be closed by the pool once none is
 * left, and fails every access once it is closed. lockState is the access mode the table was
 * opened with, as its status reports it.
 */
public abstract class SharedFile extends AbstractPoolEntry {
    protected final String key;
    protected final String fileName;
    protected int accessMode;
    protected int lockState;
    protected final ShareLock closedState = new ShareLock();
    private int useCount = 0;

    protected SharedFile(String key, String fileName, int accessMode, int options, int timeout)
            throws SQLException {
        this.key = key;
        this.fileName = fileName;
        this.accessMode = accessMode;
        this.lockState = accessMode;
    }

    public String getDisplayName() {
        return fileName;
    }

    public boolean isClosed() {
        return closedState.isClosed();
    }

    protected void ensureOpen() throws SQLException {
        if (isClosed())
            throw SQLState.SQLException("Failed to access table " + getDisplayName()
                    + " for it has been closed.", 393216);
    }

    public synchronized void acquire(int count) throws SQLException {
        ensureOpen();
        useCount += count;
    }

    /**
     * Gives back count uses; the table stays open in its pool for the next user.
     */
    public synchronized void release(int count, int reason) throws SQLException {
        useCount = Math.max(0, useCount - count);
    }

    public synchronized boolean isIdle() {
        return useCount == 0;
    }

    public boolean canClose() {
        return isIdle();
    }

    public boolean isBusy() {
        return isClosed();
    }

    public boolean isReusable() {
        return !isClosed() && canClose();
    }

    public void setAccessMode(int accessMode) throws SQLException {
        ensureOpen();
        this.accessMode = accessMode;
        this.lockState = accessMode;
    }

    /**
     * Switches the table's lock state from one level to another, if it stands at the first: a
     * reindex takes the table from shared (3) to exclusive read/write (1) and gives it back.
     */
    public synchronized void setFlag(int from, int to) throws SQLException {
        ensureOpen();
        if (lockState == from)
            lockState = to;
    }

    /**
     * What a subclass holds beside the file (locks, resources) is given up here when it closes.
     */
    public void releaseResource() throws SQLException {
    }

    /**
     * The pool's release: the table is closed for good.
     */
    public void release() throws SQLException {
        close();
    }

    public void close() throws SQLException {
        synchronized (this) {
            if (isClosed())
                return;
            closedState.close();
        }
        releaseResource();
    }
}
