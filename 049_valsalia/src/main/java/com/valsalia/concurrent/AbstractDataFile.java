package com.valsalia.concurrent;

import com.valsalia.global.CallArgs;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A file opened for the tables and indexes: the storages below implement seeking, reading,
 * writing, the length, the access mode and region locks; reads and writes at a position are built
 * on them here, each seek and transfer made as one step under this object's monitor.
 */
public abstract class AbstractDataFile {
    public abstract void seek(long pos) throws SQLException;

    /** Reads up to len bytes at the current position; the count read, -1 at the end. */
    public abstract int read(byte[] b, int off, int len) throws SQLException;

    public abstract void write(byte[] b, int off, int len) throws SQLException;

    protected abstract long length() throws SQLException;

    protected abstract void setLength(long newLength) throws SQLException;

    public abstract void setMode(int mode) throws SQLException;

    /** Whether the mode had to change to allow newMode. */
    public abstract boolean checkAccess(int newMode) throws SQLException;

    protected abstract void close() throws SQLException;

    /** Locks len bytes from pos for owner, shared or not, waiting up to timeout ms. */
    public abstract LockHandle lockRange(Object owner, long pos, long len, boolean shared, int timeout)
            throws SQLException;

    protected abstract void unlockRange(long pos, long len) throws SQLException;

    /** True while the region can't be locked as asked (someone holds it). */
    public abstract boolean isRangeFree(long pos, long len, boolean shared) throws SQLException;

    public long getLength() throws SQLException {
        return length();
    }

    public void truncate(long newLength) throws SQLException {
        setLength(newLength);
    }

    /** Closes the file; the storage is given back. */
    public void release() throws SQLException {
        close();
    }

    /** An I/O failure as an SQLException (vendor code 0x60000, general error). */
    protected static SQLException wrapIOException(IOException e) {
        return SQLState.SQLException(null, e, 0x60000);
    }

    private int readFully(byte[] b, int off, int len) throws SQLException {
        int n = 0;
        while (n < len) {
            int r = read(b, off + n, len - n);
            if (r <= 0)
                break;
            n += r;
        }
        return n;
    }

    /** Fills b from pos as far as the file reaches; the count read. */
    public synchronized int readAt(long pos, byte[] b) throws SQLException {
        return readRange(pos, b, 0, b.length);
    }

    public synchronized int readRange(long pos, byte[] b, int off, int len) throws SQLException {
        seek(pos);
        return readFully(b, off, len);
    }

    /** The byte at pos, 0-255, or -1 past the end. */
    public synchronized int readByteAt(long pos) throws SQLException {
        byte[] one = new byte[1];
        return readRange(pos, one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    public synchronized void writeAt(long pos, byte[] b) throws SQLException {
        writeRange(pos, b, 0, b.length);
    }

    public synchronized void writeRange(long pos, byte[] b, int off, int len) throws SQLException {
        seek(pos);
        write(b, off, len);
    }

    public synchronized void writeByteAt(long pos, int value) throws SQLException {
        writeRange(pos, new byte[] {(byte) value}, 0, 1);
    }

    /** A 4-byte big-endian int at pos, as the index pages hold their page pointers. */
    public synchronized void writeInt(long pos, int value) throws SQLException {
        writeRange(pos, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value}, 0, 4);
    }

    /** A header and the data after it, written at pos in one step. */
    public synchronized void writeHeaderAndData(long pos, byte[] header, byte[] data) throws SQLException {
        seek(pos);
        write(header, 0, header.length);
        write(data, 0, data.length);
    }

    /** Fills header, then data, from pos; the count read. */
    public synchronized int readHeaderAndData(long pos, byte[] header, byte[] data) throws SQLException {
        seek(pos);
        int n = readFully(header, 0, header.length);
        return n < header.length ? n : n + readFully(data, 0, data.length);
    }

    /** Copies the stream to the file from pos; the count written. */
    public synchronized long writeStream(long pos, InputStream in) throws SQLException {
        seek(pos);
        byte[] buf = new byte[8192];
        long total = 0;
        try {
            for (int n; (n = in.read(buf)) > 0; total += n)
                write(buf, 0, n);
        } catch (IOException e) {
            throw wrapIOException(e);
        }
        return total;
    }

    /**
     * Appends the line at pos, its end included, to the buffer; the count of bytes taken, 0 at
     * the end of the file.
     */
    public synchronized int readLineTo(long pos, CallArgs line) throws SQLException {
        seek(pos);
        byte[] buf = new byte[512];
        int taken = 0;
        for (int n; (n = read(buf, 0, buf.length)) > 0;) {
            for (int i = 0; i < n; i++) {
                if (buf[i] == '\n') {
                    line.write(buf, 0, i + 1);
                    return taken + i + 1;
                }
            }
            line.write(buf, 0, n);
            taken += n;
        }
        return taken;
    }
}
