package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.NumberCodec;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Random access to the bytes of a stored file: a position that read and write move on, the reads
 * and writes at a given offset built on it, byte-range locks and the open mode. The storage
 * classes of the several generations name their hooks differently (closeFile or doClose,
 * setLength or truncate, isLocked or isRegionFree, ...); each hook here falls through to its other
 * names, so a subclass overrides whichever one it has.
 */
public abstract class ChunkReader {
    private boolean released;

    // ---- positioned stream ----

    public abstract void seek(long position) throws SQLException;

    public int read(byte[] buf, int off, int len) throws SQLException {
        return readBytes(buf, off, len);
    }

    public void write(byte[] buf, int off, int len) throws SQLException {
        writeBytes(buf, off, len);
    }

    public int readBytes(byte[] buf, int off, int len) throws SQLException {
        throw unsupported("read");
    }

    public void writeBytes(byte[] buf, int off, int len) throws SQLException {
        throw unsupported("write");
    }

    protected void seekTo(long offset) throws SQLException {
        seek(offset);
    }

    public void setPosition(long offset) throws SQLException {
        seek(offset);
    }

    protected void skipTo(long offset) throws SQLException {
        seek(offset);
    }

    /** Forgets any position or buffered state. */
    protected void resetState() {
    }

    // ---- reads and writes at an offset ----

    /** Up to len bytes from offset pos; fewer only at the end of the file, -1 when pos is past it. */
    public synchronized int read(long pos, byte[] buf, int off, int len) throws SQLException {
        seek(pos);
        int total = 0;
        while (total < len) {
            int n = read(buf, off + total, len - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        return total == 0 && len > 0 ? -1 : total;
    }

    public int read(long pos, byte[] buf) throws SQLException {
        return read(pos, buf, 0, buf.length);
    }

    public int readAt(long pos, byte[] buf, int off, int len) throws SQLException {
        return read(pos, buf, off, len);
    }

    public int readChunk(long pos, byte[] buf) throws SQLException {
        return read(pos, buf, 0, buf.length);
    }

    /** All of buf from pos; a short file is an error. */
    public void readFully(long pos, byte[] buf) throws SQLException {
        int n = read(pos, buf, 0, buf.length);
        if (n < buf.length) {
            throw ErrorUtil.create("Unexpected end of file " + this + " at " + (pos + Math.max(n, 0)), 0x60000);
        }
    }

    /** The byte at pos, or -1 past the end. */
    public int readByte(long pos) throws SQLException {
        byte[] b = new byte[1];
        return read(pos, b, 0, 1) == 1 ? b[0] & 0xFF : -1;
    }

    public synchronized void write(long pos, byte[] buf, int off, int len) throws SQLException {
        seek(pos);
        write(buf, off, len);
    }

    public void write(long pos, byte[] buf) throws SQLException {
        write(pos, buf, 0, buf.length);
    }

    /** Writes value as a 4-byte little-endian pointer at pos. */
    public void setPointer(long pos, int value) throws SQLException {
        byte[] b = new byte[4];
        NumberCodec.writeInt(value, b, 0, 4);
        write(pos, b, 0, 4);
    }

    // ---- length ----

    protected long getLength() throws SQLException {
        return length();
    }

    protected long length() throws SQLException {
        throw unsupported("length");
    }

    protected void setLength(long length) throws SQLException {
        truncate(length);
    }

    protected void truncate(long length) throws SQLException {
        throw unsupported("setLength");
    }

    // ---- region locks ----

    public RegionLockHandle lock(Object owner, long offset, long length, boolean shared, int timeout)
            throws SQLException {
        return lockRegion(owner, offset, length, shared, timeout);
    }

    public RegionLockHandle lockRegion(Object owner, long offset, long length, boolean shared, int timeout)
            throws SQLException {
        throw unsupported("lock");
    }

    protected void unlockRegion(long offset, long length) throws SQLException {
        unlock(offset, length);
    }

    protected void unlock(long offset, long length) throws SQLException {
        onRegionChanged(offset, length);
    }

    /** Told when a lock on the region has been given back. */
    protected void onRegionChanged(long offset, long length) throws SQLException {
    }

    /** True when another holder has the region locked. */
    public boolean isLocked(long offset, long length, boolean shared) throws SQLException {
        return isRegionLocked(offset, length, shared);
    }

    public boolean isRegionLocked(long offset, long length, boolean shared) throws SQLException {
        return isRegionFree(offset, length, shared);
    }

    /** The oldest name of the probe: true when the region can't be locked now. */
    public boolean isRegionFree(long offset, long length, boolean shared) throws SQLException {
        return false;
    }

    // ---- mode ----

    /** The open mode: 0 or 2 write, 1 or 3 read-write, others read. */
    public int getMode() {
        return 6;
    }

    /** Reopens the storage in another mode. */
    public void setMode(int mode) throws SQLException {
        reopen(mode);
    }

    public void reopen(int mode) throws SQLException {
    }

    public void changeMode(int mode) throws SQLException {
        if (getMode() != mode) {
            setMode(mode);
        }
    }

    /** Makes the storage writable for lock level 3 and below, leaving a writable one as it is. */
    public void setLimit(int limit) throws SQLException {
        if (limit <= 3 && (getMode() > 3 || getMode() < 0)) {
            changeMode(3);
        }
    }

    /** True when the storage is open in the given mode. */
    public boolean isLocked(int mode) throws SQLException {
        return getMode() == mode;
    }

    public File getFile() {
        return null;
    }

    // ---- closing ----

    protected void closeResources() throws SQLException {
        closeFile();
    }

    protected void closeFile() throws SQLException {
        doClose();
    }

    protected void doClose() throws SQLException {
    }

    public void close() throws SQLException {
        release();
    }

    /** Closes the storage once; later calls do nothing. */
    public synchronized void release() throws SQLException {
        if (!released) {
            released = true;
            closeResources();
        }
    }

    /** Nothing to give back here; wrappers drop their delegate. */
    protected void finalize() throws SQLException {
    }

    // ---- errors ----

    protected static SQLException toSqlException(IOException e) {
        return ErrorUtil.create(e.toString(), e, 0x60000);
    }

    protected static SQLException toSQLException(Exception e) {
        if (e instanceof SQLException) {
            return (SQLException) e;
        }
        return ErrorUtil.create(e.toString(), e, 0x60000);
    }

    private SQLException unsupported(String what) {
        return ErrorUtil.create("Can't " + what + " " + this + ": the storage doesn't support it", 0x60000);
    }
}
