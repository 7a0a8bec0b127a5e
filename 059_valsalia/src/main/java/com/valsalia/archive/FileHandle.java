package com.valsalia.archive;

import java.sql.SQLException;

/**
 * An open file of the archive layer: positions, modes and locked ranges (FileBlock) of its bytes.
 */
public abstract class FileHandle {

    /** Called before a transaction commits; a plain file has nothing to write ahead. */
    protected void beforeCommit() throws SQLException {
    }

    /** Called after a transaction rolled back; a plain file has nothing to undo. */
    protected void afterRollback() {
    }

    protected abstract void closeDelegate() throws SQLException;

    public void close() throws SQLException {
        closeDelegate();
    }

    /** Reads up to buffer.length bytes from position; returns how many were read. */
    public abstract int read(long position, byte[] buffer) throws SQLException;

    protected void finalize() throws SQLException {
    }

    public abstract boolean hasRow(int row) throws SQLException;

    public abstract void setMode(int mode) throws SQLException;

    protected abstract long getPosition() throws SQLException;

    protected abstract void seekTo(long position) throws SQLException;

    public abstract FileBlock openRange(Object owner, long position, long size, boolean readOnly, int flags) throws SQLException;

    public abstract boolean rangeExists(long position, long size, boolean readOnly) throws SQLException;

    /** Ends the lock on size bytes from position (a ByteRange flush hands itself back here). */
    protected abstract void truncateAt(long position, long size) throws SQLException;
}
