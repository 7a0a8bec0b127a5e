package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An open file that the engine reads and writes by position, with its length, flags and region
 * locks. Written from its callers: ForwardingFile passes every call on to another FileAccess,
 * and the file kinds that FileOpener opens implement them.
 */
public abstract class FileAccess {

    public FileAccess() {
    }

    /** A file that is dropped unclosed is closed. */
    protected void finalize() throws SQLException {
        close();
    }

    /** Called before the file's bytes or length change. */
    protected abstract void beforeChange() throws SQLException;

    /** Called after the file's bytes or length changed. */
    protected abstract void afterChange();

    public abstract void close() throws SQLException;

    /** Lets the file go: it is closed (FileOpener's name for close). */
    public void release() throws SQLException {
        close();
    }

    public abstract boolean hasFlag(int flag) throws SQLException;

    public abstract void setLockMode(int mode) throws SQLException;

    protected abstract long size() throws SQLException;

    /** Sets the file's length, cutting or extending it. */
    protected abstract void truncate(long size) throws SQLException;

    /** Reads up to length bytes at position into buffer at offset; returns the count read. */
    public abstract int read(long position, byte[] buffer, int offset, int length) throws SQLException;

    public abstract void write(long position, byte[] buffer, int offset, int length) throws SQLException;

    /** Reads up to buffer.length bytes at position; returns the count read. */
    public int read(long position, byte[] buffer) throws SQLException {
        return read(position, buffer, 0, buffer.length);
    }

    /** Writes the whole buffer at position. */
    public void write(long position, byte[] buffer) throws SQLException {
        write(position, buffer, 0, buffer.length);
    }

    /** Writes the whole buffer at position; returns the position after it. */
    public long writeNext(long position, byte[] buffer) throws SQLException {
        write(position, buffer, 0, buffer.length);
        return position + buffer.length;
    }

    /** Writes what the stream holds from position on, as a database is created from a stream. */
    public void writeFrom(long position, java.io.InputStream in) throws SQLException {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; position += n)
                write(position, buffer, 0, n);
        } catch (java.io.IOException e) {
            throw com.valsalia.global.ErrorFactory.create(e.getMessage(), e, 393216);
        }
    }

    /** Sets the file's length, as BaseConnection cuts its view file to what it rewrote. */
    public void setLength(long size) throws SQLException {
        truncate(size);
    }

    /**
     * Reads the line that starts at position into line, without its CR and LF, reading through
     * buffer; returns the bytes the line took with its end, 0 at the end of the file.
     */
    public int readInto(long position, com.valsalia.global.SerialBuffer line, byte[] buffer) throws SQLException {
        int used = 0;
        for (int n; (n = read(position + used, buffer, 0, buffer.length)) > 0; ) {
            for (int i = 0; i < n; i++) {
                byte b = buffer[i];
                if (b == '\n')
                    return used + i + 1;
                if (b != '\r')
                    line.write(b);
            }
            used += n;
        }
        return used;
    }

    /** Reads and writes name their position, so no cursor is kept and there is none to move back. */
    public void rewind() {
    }

    /** The file's length in bytes. */
    public long length() throws SQLException {
        return size();
    }

    public abstract ObjectList lockRegion(Object holder, long offset, long length, boolean shared, int timeout) throws SQLException;

    public abstract boolean tryLockRegion(long offset, long length, boolean shared) throws SQLException;

    protected abstract void unlockRegion(long offset, long length) throws SQLException;
}
