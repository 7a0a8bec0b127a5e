package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * An access that works through another one: the layers above the files (block caches, buffers,
 * the crypt file, the CSV and indexed text tables) read and write the wrapped access, and leave
 * its locks, mode and handle to it.
 */
public abstract class RecordBuffer extends LargeObjectAccess {
    protected LargeObjectAccess source;

    protected RecordBuffer(LargeObjectAccess source) {
        this.source = source;
    }

    public void seek(long pos) throws SQLException {
        source.seek(pos);
    }

    public int readBytes(byte[] data, int offset, int length) throws SQLException {
        return source.readBytes(data, offset, length);
    }

    public void writeBytes(byte[] data, int offset, int length) throws SQLException {
        source.writeBytes(data, offset, length);
    }

    protected void lockFile() throws SQLException {
        source.lockFile();
    }

    protected void unlockFile() {
        source.unlockFile();
    }

    public void truncateTo(int newMode) throws SQLException {
        source.truncateTo(newMode);
    }

    public boolean exists(int newMode) throws SQLException {
        return source.exists(newMode);
    }

    protected void closeHandle() throws SQLException {
        source.closeHandle();
    }

    protected void truncateUnlocked(long newLength) throws SQLException {
        source.truncateUnlocked(newLength);
    }

    protected long lengthUnlocked() throws SQLException {
        return source.lengthUnlocked();
    }

    public DataRegion lockRegion(Object owner, long offset, long nBytes, boolean shared, int timeout) throws SQLException {
        return source.lockRegion(owner, offset, nBytes, shared, timeout);
    }

    public boolean isRegionFree(long offset, long nBytes, boolean shared) throws SQLException {
        return source.isRegionFree(offset, nBytes, shared);
    }

    protected void unlockRegion(long offset, long nBytes) throws SQLException {
        source.unlockRegion(offset, nBytes);
    }

    /** Closes the wrapped access after a failure and gives the failure, with a failed close chained. */
    protected SQLException wrapException(SQLException e) {
        return closeAfterError(e);
    }
}
