package com.valsalia.concurrent;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.SqlErrors;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * An open file read and written at a position. The subclasses give the stream operations (seek,
 * read, write) over their storage; reads and writes at a position go through them, so a filter
 * that maps positions (a record view of a text file) changes them all.
 */
public abstract class RecordFile {
    public abstract void seek(long position) throws SQLException;

    /** Reads up to length bytes at the current position; -1 at the end of the data. */
    public abstract int read(byte[] b, int offset, int length) throws SQLException;

    public abstract void write(byte[] b, int offset, int length) throws SQLException;

    /** The bytes the storage holds. */
    public abstract long fileLength() throws SQLException;

    /** Cuts the storage down to length bytes. */
    public abstract void truncate(long length) throws SQLException;

    public abstract void close() throws SQLException;

    /** Makes the file writable for a writing mode; gives whether it is writable. */
    public abstract boolean canUpgrade(int mode) throws SQLException;

    /** The file's path, which its locks are keyed by. */
    protected abstract String lockKey();

    /** Where a scan of the data starts. */
    protected void seekStart(long position) throws SQLException {
        seek(position);
    }

    /** The length of the data as its readers see it. */
    public long getDataLength() throws SQLException {
        return fileLength();
    }

    /** Reads as many bytes as there are, up to length, from position on. */
    public int readAt(long position, byte[] b, int offset, int length) throws SQLException {
        seek(position);
        int done = 0;
        while (done < length) {
            int n = read(b, offset + done, length - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        return done == 0 && length > 0 ? -1 : done;
    }

    public int read(long position, byte[] b) throws SQLException {
        return readAt(position, b, 0, b.length);
    }

    public void writeAt(long position, byte[] b, int offset, int length) throws SQLException {
        seek(position);
        write(b, offset, length);
    }

    public void write(long position, byte[] b) throws SQLException {
        writeAt(position, b, 0, b.length);
    }

    /** Writes b at position and gives the position after it. */
    public long appendBytes(long position, byte[] b) throws SQLException {
        write(position, b);
        return position + b.length;
    }

    /** Reads length bytes from the current position into the builder's bytes at offset. */
    public void readInto(ByteBuilder buffer, int offset, int length) throws SQLException {
        byte[] bytes = buffer.reserve(offset + length);
        int done = 0;
        while (done < length) {
            int n = read(bytes, offset + done, length - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        buffer.setSize(offset + done);
    }

    /** Copies the stream into the file from position on. */
    public void writeFrom(long position, InputStream in) throws SQLException {
        byte[] chunk = new byte[8192];
        seek(position);
        try {
            int n;
            while ((n = in.read(chunk)) > 0) {
                write(chunk, 0, n);
            }
        } catch (IOException e) {
            throw SqlErrors.create(e.toString(), e, 393216);
        }
    }

    /** Locks length bytes from offset for the session, waiting up to timeout milliseconds. */
    public FileLock lockRange(Object session, long offset, long length, boolean shared, int timeout)
            throws SQLException {
        return FileLock.lock(lockKey(), session, offset, length, shared, timeout);
    }

    /** Whether the range could be locked now; it is left unlocked. */
    public boolean tryLockRange(long offset, long length, boolean shared) throws SQLException {
        FileLock lock = FileLock.tryLock(lockKey(), new Object(), offset, length, shared);
        if (lock == null) {
            return false;
        }
        FileLock.release(lock);
        return true;
    }
}
