/*
 * Storage over an in-memory BlockBuffer. It keeps its own cursor, passes each read and write to
 * the buffer at that offset, and advances the cursor afterwards. Region locks are keyed by start
 * offset in a LockManager. Closing only drops the references, and locking calls made after that
 * report the file as closed.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class ChannelStorage extends LockedFile {

    private BlockBuffer fileAccess = null;
    private long position = 0;
    private LockManager rangeLocks = null;

    public ChannelStorage(String name, BlockBuffer fileAccess,
                                   int mode, int openTimeout)
                                   throws SQLException
    {
        super(name, mode, openTimeout);
        this.fileAccess = fileAccess;
        this.rangeLocks = new LockManager();
    }

    protected void doClose() throws SQLException {
        // A null fileAccess is what the locking methods test to detect a closed storage.
        semaphore = null;
        rangeLocks = null;
        fileAccess = null;
    }

    public void setMode(int newMode) throws SQLException {
        // When the mode is already set, it returns at once without calling beginOp.
        if (mode == newMode) return;
        beginOp();
        mode = newMode;
        endOp();
    }

    public void seek(long pos) throws SQLException
    {
        position = pos;
    }

    public int read(byte buf[], int start, int len) throws SQLException
    {
        int actualBytes = fileAccess.read(position, buf, start, len);
        // A zero or negative count, as at end of data, leaves the cursor where it is.
        if (actualBytes > 0) position += actualBytes;
        return actualBytes;
    }

    public void write(byte buf[], int start, int len) throws SQLException
    {
        fileAccess.write(position, buf, start, len);
        position += len;
    }

    protected void setLength(long len) throws SQLException
    {
        fileAccess.setLength(len);
    }

    protected long length() throws SQLException {
        return fileAccess.length();
    }

    // locking

    // Returns a handle for the region locked at start.
    public Handle lockRegion(Object requester,
                                   long start, long size, boolean isShared,
                                   int timeout)
            throws SQLException {
        // Only the closed check runs under lock; acquire may then wait up to timeout without
        // holding it.
        synchronized(lock) {
            if (fileAccess == null) {
                throw SQLState.SQLException(
                        "Failed to access file " + name +
                        " for it has been closed.", 
                        393216);
            }
        }

        try {
            // Only start identifies the lock. size and isShared are just carried by the returned
            // RangeHandle, and size also appears in the error message.
            if (!rangeLocks.acquire(start, timeout)) {
                throw SQLState.SQLException(
                        "Failed to lock the data region[" +
                                start + "," + (start + size) + "] of " + name,
                        721152);
            }

            return new RangeHandle(requester, this, start, size, isShared);
        } catch (NullPointerException npe) {
            // If the storage closes between the check and acquire, rangeLocks is null. The
            // resulting NullPointerException is reported as the same closed-file error.
            throw SQLState.SQLException(
                            "Failed to access file " + name +
                            " for it has been closed.",
                            393216);
        }
    }

    // unlock the region starting at start
    protected void unlockRegion(long start, long size) throws SQLException {
        synchronized(lock) {
            if (fileAccess == null) {
                throw SQLState.SQLException(
                            "Failed to access file " + name +
                             " for it has been closed.", 
                             393216);
            }
            // Release also keys on start alone, matching the key acquire was called with.
            rangeLocks.release(start);
        }
    }

    public boolean isRegionLocked(long start, long size, boolean isShared)
                                  throws SQLException {
       synchronized(lock) {
           if (fileAccess == null) {
               throw SQLState.SQLException(
                            "Failed to access file " + name +
                            " for it has been closed.", 
                            393216);
           }

           return rangeLocks.remove(start);
       }
    }

}
