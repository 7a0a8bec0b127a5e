package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An open file read and written through a cursor: the positioned reads and writes of FileAccess
 * move the cursor and run the stream call under the monitor, so two of them never interleave.
 * fileName is the path it was opened by, lockMode the lock level it was opened with, timeout the
 * wait for region locks, handle what a subclass holds open (cleared when it closes).
 */
public abstract class AbstractFile extends FileAccess {
    protected final Object monitor = new Object();
    protected String fileName;
    protected int lockMode;
    protected int timeout;
    protected Object handle;

    protected AbstractFile(String fileName, int lockMode, int timeout) {
        this.fileName = fileName;
        this.lockMode = lockMode;
        this.timeout = timeout;
    }

    public abstract void setPosition(long position) throws SQLException;

    public abstract int read(byte[] buffer, int offset, int length) throws SQLException;

    public abstract void write(byte[] buffer, int offset, int length) throws SQLException;

    public int read(long position, byte[] buffer, int offset, int length) throws SQLException {
        synchronized (this.monitor) {
            this.setPosition(position);
            return this.read(buffer, offset, length);
        }
    }

    public void write(long position, byte[] buffer, int offset, int length) throws SQLException {
        this.beforeChange();
        try {
            synchronized (this.monitor) {
                this.setPosition(position);
                this.write(buffer, offset, length);
            }
        } finally {
            this.afterChange();
        }
    }

    /** True when the lock level the file was opened with has all the bits of flag. */
    public boolean hasFlag(int flag) throws SQLException {
        return (this.lockMode & flag) == flag;
    }

    /** An I/O failure on this file as the SQLException callers get. */
    protected SQLException toSQLException(java.io.IOException e) {
        return com.valsalia.global.ErrorFactory.create("Failed to access file " + this.fileName + ": " + e.getMessage(), 393216);
    }

    protected void beforeChange() throws SQLException {
    }

    protected void afterChange() {
    }
}
