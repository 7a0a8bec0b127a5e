package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Random access to the bytes of a file. Subclasses give the primitives (a pointer moved by seek,
 * read and write at it, the length, region locks); the positioned reads and writes here seek and
 * then read or write under this object's monitor.
 */
public abstract class ByteStream {

    public abstract void close() throws SQLException;

    public abstract void seek(long position) throws SQLException;

    /** Reads up to length bytes at the pointer; -1 at the end of the file. */
    public abstract int read(byte[] bytes, int offset, int length) throws SQLException;

    public abstract void write(byte[] bytes, int offset, int length) throws SQLException;

    public abstract void setLength(long length) throws SQLException;

    public abstract long length() throws SQLException;

    public abstract LockHandle lockRegion(Object owner, long start, long length, boolean shared, int timeout)
            throws SQLException;

    protected abstract void unlockRegion(long start, long length) throws SQLException;

    public abstract boolean isLocked(long start, long length, boolean shared) throws SQLException;

    /** Switches to another open mode; true when the mode changed. */
    public abstract boolean changeMode(int mode) throws SQLException;

    protected static SQLException toSQLException(IOException e) {
        return SQLState.SQLException(e.toString(), e, 393216);
    }

    /**
     * Reads length bytes at position, or fewer at the end of the file; the count read, or -1 when
     * position is at or past the end.
     */
    public synchronized int readBytes(long position, byte[] bytes, int offset, int length) throws SQLException {
        seek(position);
        int total = 0;
        while (total < length) {
            int n = read(bytes, offset + total, length - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        return total == 0 && length > 0 ? -1 : total;
    }

    public int read(long position, byte[] bytes) throws SQLException {
        return readBytes(position, bytes, 0, bytes.length);
    }

    /** Reads all of bytes at position; a short file is an error. */
    public void readFully(long position, byte[] bytes) throws SQLException {
        if (readBytes(position, bytes, 0, bytes.length) != bytes.length) {
            throw SQLState.SQLException("Failed to read " + bytes.length + " bytes at " + position + " of " + this
                    + ": the file ends before.", 0x22000);
        }
    }

    /** The byte at position, or -1 past the end. */
    public int readByte(long position) throws SQLException {
        byte[] one = new byte[1];
        return readBytes(position, one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    public synchronized void writeBytes(long position, byte[] bytes, int offset, int length) throws SQLException {
        seek(position);
        write(bytes, offset, length);
    }

    public void write(long position, byte[] bytes) throws SQLException {
        writeBytes(position, bytes, 0, bytes.length);
    }

    public void writeAt(long position, byte[] bytes) throws SQLException {
        writeBytes(position, bytes, 0, bytes.length);
    }

    /** Makes this stream a copy of source from position on (this stream's bytes before stay). */
    public synchronized void copyFrom(long position, ByteStream source) throws SQLException {
        byte[] buffer = new byte[8192];
        long from = position;
        int n;
        while ((n = source.readBytes(from, buffer, 0, buffer.length)) > 0) {
            writeBytes(from, buffer, 0, n);
            from += n;
        }
        setLength(from);
    }
}
