package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A buffer over another buffer (rawFile): what a subclass doesn't change goes to rawFile — its
 * access lock, mode, regions, and by default its bytes and length.
 */
public abstract class BaseFile extends ChunkBuffer {
    protected ChunkBuffer rawFile;

    protected BaseFile(ChunkBuffer rawFile) {
        this.rawFile = rawFile;
    }

    public void seek(long offset) throws SQLException {
        rawFile.seek(offset);
    }

    public int readRaw(byte[] buf, int offset, int size) throws SQLException {
        return rawFile.readRaw(buf, offset, size);
    }

    public void writeRaw(byte[] buf, int offset, int size) throws SQLException {
        rawFile.writeRaw(buf, offset, size);
    }

    protected void lockAccess() throws SQLException {
        rawFile.lockAccess();
    }

    protected void unlockAccess() {
        rawFile.unlockAccess();
    }

    public void changeMode(int mode) throws SQLException {
        rawFile.changeMode(mode);
    }

    public boolean canAccessMode(int mode) throws SQLException {
        return rawFile.canAccessMode(mode);
    }

    protected void closeStorage() throws SQLException {
        rawFile.close();
    }

    protected void truncate(long size) throws SQLException {
        rawFile.truncate(size);
    }

    protected long fileLength() throws SQLException {
        return rawFile.fileLength();
    }

    /**
     * rawFile's length, under rawFile's own lock: a subclass's access lock (a record view's,
     * TextRecordFile) may be held while it asks, as it reads its rows.
     */
    public long length() throws SQLException {
        return rawFile.length();
    }

    /**
     * The length of what the buffer presents, as a table reads its records from it (FixedWidthTextTable):
     * by default its bytes' (length); a record view over a text file (TextRecordFile,
     * VariableLengthCursor) gives the length of its fixed-length records instead.
     */
    public long getFileLength() throws SQLException {
        return length();
    }

    public ResourceHandle lockRegion(Object holder, long offset, long size, boolean exclusive, int timeout) throws SQLException {
        return rawFile.lockRegion(holder, offset, size, exclusive, timeout);
    }

    public boolean isRegionLocked(long offset, long size, boolean exclusive) throws SQLException {
        return rawFile.isRegionLocked(offset, size, exclusive);
    }

    protected void unlockRegion(long offset, long lockSize) throws SQLException {
        rawFile.unlockRegion(offset, lockSize);
    }
}
