/*
 * Exposes a named in-memory BlockBuffer as a BaseFile store. A private cursor turns sequential
 * read and write calls into positioned BlockBuffer calls. Region locks come from a LockManager
 * keyed by region start rather than from the file system. doClose only drops references, and the
 * lock methods check for a null file under the lock object to report a closed store.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class CachedFileStorage extends BaseFile {

    private BlockBuffer file = null;

    private long position = 0;

    private LockManager locks = null;

    public CachedFileStorage(String name,
                             BlockBuffer file,
                             int accessMode,
                             int timeout)
            throws SQLException {
        super(name, accessMode, timeout);
        this.file = file;
        locks = new LockManager();
    }

    /**
     * The BlockBuffer is only released here, not closed.
     */
    protected void doClose() throws SQLException {
        semaphore = null;
        locks = null;
        file = null;
    }

    public void setAccessMode(int mode) throws SQLException {
        if (accessMode == mode)
            return;

        // Nothing is reopened; the new mode is simply stored between beginOp and endOp.
        beginOp();
        accessMode = mode;
        endOp();
    }

    public void seek(long pos) throws SQLException {
        position = pos;
    }

    public int read(byte buf[], int start, int len) throws SQLException {
        int readed = file.read(position, buf, start, len);
        if (readed > 0)
            position += readed;
        return readed;
    }

    public void write(byte[] buf, int start, int len) throws SQLException {
        file.write(position, buf, start, len);
        position += len;
    }

    protected void truncate(long length) throws SQLException {
        file.truncate(length);
    }

    protected long length() throws SQLException {
        return file.length();
    }

    /*
     * Region locking; the returned LockHandle releases the lock.
     */
    public LockHandle lock(Object owner,
                           long position,
                           long size,
                           boolean shared,
                           int timeout)
            throws SQLException {
        synchronized (lock) {
            if (file == null)
                throw SQLState.SQLException("Failed to access file " + name
                                                            + " for it has been closed.",
                        393216);
        }

        try {
            // Only position goes to the LockManager, which waits up to timeout. A
            // NullPointerException from locks being cleared by doClose is reported as a closed
            // file.
            if (locks.lockWithTimeout(position, timeout))
                return new RegionLock(owner, this, position, size, shared);
        } catch (NullPointerException ne) {
            throw SQLState.SQLException("Failed to access file " + name
                                                        + " for it has been closed.",
                    393216);
        }

        // Reached when lockWithTimeout returns false; the message names the region [position,
        // position + size].
        throw SQLState.SQLException("Failed to lock the data region["
                                                    + position
                                                    + ","
                                                    + (position + size)
                                                    + "] of "
                                                    + name,
                721152);
    }

    protected void unlock(long position, long size) throws SQLException {
        synchronized (lock) {
            if (file == null)
                throw SQLState.SQLException("Failed to access file " + name
                                                            + " for it has been closed.",
                        393216);
            // Released by position alone, matching how lock acquired it.
            locks.release(position);
        }
    }

    public boolean isRegionFree(long position, long size, boolean shared)
            throws SQLException {
        synchronized (lock) {
            if (file == null)
                throw SQLState.SQLException("Failed to access file " + name
                                                            + " for it has been closed.",
                        393216);
            // Answers with LockManager.unlock for the start position; size and shared are not
            // used.
            return locks.unlock(position);
        }
    }

}
