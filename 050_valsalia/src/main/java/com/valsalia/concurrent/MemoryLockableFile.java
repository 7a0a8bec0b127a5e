/*
 * Implements a lockable file over a MemoryBlock. A private cursor drives read and write, and
 * region locks live in a RegionLockTable keyed only by the region start. doClose drops the block
 * and the table. Each lock operation first checks under lockMonitor that the block is still there,
 * and reports a closed file if it is not.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

class MemoryLockableFile extends LockableFile {

    private MemoryBlock memory = null;
    private long position = 0;
    private RegionLockTable lockTable = null;

    public MemoryLockableFile(String path, MemoryBlock memory, int mode, int timeout) throws SQLException {
        super(path, mode, timeout);
        this.memory = memory;
        this.lockTable = new RegionLockTable();
    }

    protected void doClose() throws SQLException {
        // Nulling memory marks the file as closed for lock, unlock and testLock.
        attachment = null;
        lockTable = null;
        memory = null;
    }

    public void setMode(int mode) throws SQLException {
        if (this.mode == mode) {
            return;
        }
        beginOp();
        // Only the field changes; nothing in the block depends on the mode.
        this.mode = mode;
        endOp();
    }

    public void seek(long pos) throws SQLException {
        this.position = pos;
    }

    public int read(byte[] buff, int start, int count) throws SQLException {
        int readed = memory.read(position, buff, start, count);
        // A read at end of data returns a non-positive count and leaves the cursor where it was.
        if (readed > 0) {
            position += readed;
        }
        return readed;
    }

    public void write(byte[] buff, int start, int count) throws SQLException {
        memory.write(position, buff, start, count);
        position += count;
    }

    protected void truncate(long to) throws SQLException {
        memory.truncate(to);
    }

    protected long length() throws SQLException {
        return memory.length();
    }

    public Lockable lock(Object key, long from, long len, boolean shared, int waitMs) throws SQLException {
        synchronized (lockMonitor) {
            if (memory == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
        }
        try {
            // The table call runs outside lockMonitor, so a close in between surfaces as a
            // NullPointerException and is mapped to the closed-file error. A false result falls
            // through to the lock-failure error below.
            if (lockTable.lock(from, waitMs))
                return new RegionLock(key, this, from, len, shared);
        } catch (NullPointerException n) {
            // closed concurrently
            throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        }
        throw SQLState.SQLException("Failed to lock the data region[" + from + "," + (from + len) + "] of " + name, 721152);
    }

    protected void unlock(long from, long len) throws SQLException {
        synchronized (lockMonitor) {
            if (memory == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            lockTable.unlock(from);
        }
    }

    public boolean testLock(long from, long len, boolean shared) throws SQLException {
        synchronized (lockMonitor) {
            if (memory == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            // Only from is consulted; len and shared do not change the answer.
            return lockTable.isLocked(from);
        }
    }
}
