package com.valsalia.storage;

import com.valsalia.global.ByteBuilder;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A file of the storage layer, read and written at a position. Written from its callers: the
 * files (FileStorage, MemoryFile) and wrappers (CachingFile) implement the positioned reads and
 * writes and the length; the tables and the factory read and write at an offset, ask the length
 * and dispose of it.
 */
public abstract class FileWriter {

    private final ReentrantLock operation = new ReentrantLock();

    /**
     * Starts an operation that no other thread may interleave with; endOperation ends it.
     */
    protected void beginOperation() {
        operation.lock();
    }

    protected void endOperation() {
        operation.unlock();
    }

    public abstract void setPosition(long position) throws SQLException;

    /**
     * Reads up to length bytes at the position; -1 at the end of the file.
     */
    public abstract int readBytes(byte[] b, int offset, int length) throws SQLException;

    public abstract void writeBytes(byte[] b, int offset, int length) throws SQLException;

    public abstract void setLength(long size) throws SQLException;

    protected abstract long fileLength() throws SQLException;

    protected abstract void releaseResources() throws SQLException;

    public synchronized int readAt(long position, byte[] b, int offset, int length) throws SQLException {
        setPosition(position);
        return readBytes(b, offset, length);
    }

    /** The byte at the position, as an index file reads its header's flags. */
    public int readByte(long position) throws SQLException {
        byte[] b = new byte[1];
        readAt(position, b, 0, 1);
        return b[0];
    }

    /** Writes one byte at the position, as an index file extends itself by a block. */
    public void writeByte(long position, int value) throws SQLException {
        writeAt(position, new byte[] {(byte) value}, 0, 1);
    }

    public void writeAt(long position, byte[] b) throws SQLException {
        writeAt(position, b, 0, b.length);
    }

    public synchronized void writeAt(long position, byte[] b, int offset, int length) throws SQLException {
        setPosition(position);
        writeBytes(b, offset, length);
    }

    /**
     * Writes an index's header page at the position and its first node right after it, as an
     * index file lays them out (a 1024-byte header whose root pointer is the place after it).
     */
    public synchronized void writePage(long position, byte[] page, byte[] node) throws SQLException {
        writeAt(position, page);
        writeAt(position + page.length, node);
    }

    /**
     * Reads the line at the position into line, without its end (CR, LF or CR LF), through buf,
     * and gives the bytes it takes up with its end: 0 at the end of the file.
     */
    /** Writes what is left in the stream from the position on; gives the bytes written. */
    public long writeAt(long position, java.io.InputStream in) throws SQLException {
        byte[] block = new byte[8192];
        long written = 0;
        try {
            for (int n; (n = in.read(block)) > 0; written += n)
                writeAt(position + written, block, 0, n);
        } catch (java.io.IOException e) {
            throw com.valsalia.global.SQLState.SQLException(null, e, 393216);
        }
        return written;
    }

    public synchronized int readLine(long position, ByteBuilder line, byte[] buf) throws SQLException {
        int used = 0;
        int n;
        while ((n = readAt(position + used, buf, 0, buf.length)) > 0) {
            for (int i = 0; i < n; i++) {
                if (buf[i] == '\n' || buf[i] == '\r') {
                    line.write(buf, 0, i);
                    used += i + 1;
                    if (buf[i] == '\r' && (i + 1 < n ? buf[i + 1] == '\n'
                            : readAt(position + used, buf, 0, 1) == 1 && buf[0] == '\n')) {
                        used++;
                    }
                    return used;
                }
            }
            line.write(buf, 0, n);
            used += n;
        }
        return used;
    }

    /**
     * Opens the file again in another access mode: the files that have one (FileStorage,
     * MemoryFile) change it, a wrapping file hands it on, others keep theirs.
     */
    public void setAccessMode(int mode) throws SQLException {
    }

    /** Opens the file again in the access mode, as setAccessMode; true once it is in that mode. */
    public boolean changeAccessMode(int mode) throws SQLException {
        setAccessMode(mode);
        return true;
    }

    public long length() throws SQLException {
        return fileLength();
    }

    public void dispose() throws SQLException {
        releaseResources();
    }

    /**
     * Locks the region [startRegion, startRegion + length) of the file for owner, shared or not;
     * the lock is given back with its release.
     */
    public abstract FileLock lockRegion(Object owner, long startRegion, long length, boolean shared,
            int timeout) throws SQLException;

    /** Whether a lock is held on the region. */
    public abstract boolean isLocked(long startRegion, long length, boolean shared) throws SQLException;
}
