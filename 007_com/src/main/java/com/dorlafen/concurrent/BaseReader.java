package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * A file whose data is laid out one way (text lines, say) and read and written as fixed-width
 * records: positions and lengths are those of the records, and the subclass maps them onto the
 * file underneath (handle).
 */
public abstract class BaseReader extends FileHandle {
    /** The file that holds the data. */
    protected final FileHandle handle;
    protected final ConnectOptions options;

    protected BaseReader(FileHandle handle, ConnectOptions options) {
        super(handle.getFile(), null, null, handle.getMode());
        this.handle = handle;
        this.options = options;
    }

    /** Puts the record cursor at the record holding byte pos. */
    public abstract void setRecordPosition(long pos) throws SQLException;

    /** Reads whole records from the record cursor into dest; the bytes read. */
    public abstract int fetchRecords(byte[] dest, int destOffset, int byteCount) throws SQLException;

    /** Writes whole records at the record cursor. */
    public abstract void writeRecords(byte[] data, int start, int length) throws SQLException;

    /** The length of the data as records. */
    public abstract long getTotalLength() throws SQLException;

    /** The length of the file underneath. */
    protected long dataLength() throws SQLException {
        return handle.length();
    }

    /** Starts reading the file underneath anew from startOffset. */
    protected void resetToStart(long startOffset) throws SQLException {
        position = startOffset;
    }

    /** Closes the file underneath. */
    protected void closeResources() throws SQLException {
        handle.close();
    }

    public long length() throws SQLException {
        ensureOpen();
        return getTotalLength();
    }

    /** Cuts the file underneath at length, where the records then end, and reads it anew. */
    public void setLength(long length) throws SQLException {
        ensureOpen();
        handle.setLength(length);
        resetToStart(length);
    }

    public int readAt(long pos, byte[] b, int off, int len) throws SQLException {
        ensureOpen();
        setRecordPosition(pos);
        int n = fetchRecords(b, off, len);
        return n <= 0 && len > 0 ? -1 : n;
    }

    public void writeAt(long pos, byte[] b, int off, int len) throws SQLException {
        ensureOpen();
        if (handle.isReadOnly()) {
            throw com.dorlafen.global.ExceptionFactory.create("File " + file + " is opened for reading only.", 40960);
        }
        setRecordPosition(pos);
        writeRecords(b, off, len);
    }

    public boolean isReadOnly() {
        return handle.isReadOnly();
    }

    public int getMode() {
        return handle.getMode();
    }

    public void setMode(int newMode) throws SQLException {
        handle.setMode(newMode);
    }

    public boolean upgradeMode(int timeout) throws SQLException {
        return handle.upgradeMode(timeout);
    }

    public LockHandle lock(Object owner, long start, long len, boolean shared, int timeout) throws SQLException {
        return handle.lock(owner, start, len, shared, timeout);
    }

    public LockHandle openRegion(Object owner, long start, int len, boolean exclusive, int timeout)
            throws SQLException {
        return handle.openRegion(owner, start, len, exclusive, timeout);
    }

    public boolean isLocked(long start, long len, boolean shared) {
        return handle.isLocked(start, len, shared);
    }

    public void flush() throws SQLException {
        handle.flush();
    }

    public void close() throws SQLException {
        if (closed) {
            return;
        }
        try {
            closeResources();
        } finally {
            closed = true;
        }
    }
}
