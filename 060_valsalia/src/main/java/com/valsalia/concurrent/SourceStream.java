package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The ByteStream of a memory file's content. Region locks are kept in a LockManager, as for a
 * local file.
 */
class SourceStream extends LockedFile {
    private FileContent content;
    private long pointer;
    private LockManager regionLocks = new LockManager();

    SourceStream(String name, FileContent content, int mode, int timeout) {
        super(name, mode, timeout);
        this.content = content;
    }

    private FileContent content() throws SQLException {
        if (content == null) {
            throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 393216);
        }
        return content;
    }

    public void close() {
        content = null;
        latch = null;
    }

    protected void applyMode(int mode) {
        this.mode = mode;
    }

    public void seek(long position) {
        pointer = position;
    }

    public int read(byte[] bytes, int offset, int length) throws SQLException {
        try {
            int n = content().read(pointer, bytes, offset, length);
            if (n > 0) {
                pointer += n;
            }
            return n;
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public void write(byte[] bytes, int offset, int length) throws SQLException {
        try {
            content().write(pointer, bytes, offset, length);
            pointer += length;
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public void setLength(long length) throws SQLException {
        try {
            content().setLength(length);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public long length() throws SQLException {
        return content().length();
    }

    public LockHandle lockRegion(Object owner, long start, long length, boolean shared, int timeout)
            throws SQLException {
        content();
        if (!regionLocks.acquire(start, timeout)) {
            throw SQLState.SQLException("Failed to lock the data region[" + start + "," + (start + length) + "] of "
                    + fileName, 721152);
        }
        return new RegionHandle(owner, this, start, length, shared);
    }

    protected void unlockRegion(long start, long length) {
        regionLocks.release(start);
    }

    public boolean isLocked(long start, long length, boolean shared) {
        return regionLocks.isLocked(start);
    }
}
