package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A file read and written at given offsets, through its Storage.
 */
public class RandomFile {

    protected Storage storage;

    public RandomFile(Storage storage) {
        this.storage = storage;
    }

    /** Fills b from the bytes at offset; returns the count read. */
    public int read(long offset, byte[] b) throws SQLException {
        return storage.readAt(offset, b);
    }

    /** Reads len bytes at offset into b from off; returns the count read. */
    public int read(long offset, byte[] b, int off, int len) throws SQLException {
        return storage.readAt(offset, b, off, len);
    }

    public void write(long offset, byte[] b) throws SQLException {
        storage.writeAt(offset, b);
    }

    public void write(long offset, byte[] b, int off, int len) throws SQLException {
        storage.writeAt(offset, b, off, len);
    }

    /** Writes first, then second right after it, in one locked step. */
    public void writePair(long offset, byte[] first, byte[] second) throws SQLException {
        storage.writeBlocks(offset, first, second);
    }

    public void setLength(long length) throws SQLException {
        storage.truncateAt(length);
    }

    /** Writes all of in from offset on; see Storage.copyFrom. */
    public void write(long offset, java.io.InputStream in) throws SQLException {
        storage.copyFrom(offset, in);
    }

    /**
     * Reopens the file in another access mode (Storage.setMode); true once the file is in that
     * mode, a failure throws.
     */
    public boolean setLockMode(int mode) throws SQLException {
        storage.setMode(mode);
        return true;
    }

    public long length() throws SQLException {
        return storage.size();
    }

    public int readByte(long offset) throws SQLException {
        return storage.readByteAt(offset);
    }

    public void writeByte(long offset, int value) throws SQLException {
        storage.writeByteAt(offset, value);
    }

    /** Locks len bytes at offset; see Storage.lockRegion. */
    public RegionLock lock(Object owner, long offset, long len, boolean wait, int mode) throws SQLException {
        return storage.lockRegion(owner, offset, len, wait, mode);
    }

    /** Whether another holder locks len bytes at offset; see Storage.isRegionLocked. */
    public boolean isLocked(long offset, long len, boolean wait) throws SQLException {
        return storage.isRegionLocked(offset, len, wait);
    }

    public void close() throws SQLException {
        storage.release();
    }
}
