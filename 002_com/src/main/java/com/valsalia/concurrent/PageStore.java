package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

/**
 * A buffer over a file's content held as bytes (ArchiveData). A remote file's buffer names its
 * node as owner, which sends the content back to the host when the buffer closes.
 */
class PageStore extends OpenFile {
    private final FileFactory owner;
    private ArchiveData data;
    private final int cacheMode;
    private long position;
    private final RangeLockTable locks = new RangeLockTable();

    PageStore(String name, FileFactory owner, ArchiveData data, int mode, int cacheMode) {
        super(name, mode, 0);
        this.owner = owner;
        this.data = data;
        this.cacheMode = cacheMode;
    }

    public void seek(long offset) throws SQLException {
        position = offset;
    }

    public int readRaw(byte[] buf, int offset, int size) throws SQLException {
        int n = data.readAt(position, buf, offset, size);
        if (n > 0)
            position += n;
        return n;
    }

    public void writeRaw(byte[] buf, int offset, int size) throws SQLException {
        data.writeAt(position, buf, offset, size);
        position += size;
    }

    public void changeMode(int mode) throws SQLException {
        this.mode = mode;
    }

    protected void closeStorage() throws SQLException {
        if (owner != null)
            owner.upload();
        data = null;
    }

    protected void truncate(long size) throws SQLException {
        data.setLength(size);
    }

    protected long fileLength() throws SQLException {
        return data.getLength();
    }

    /** Regions are locked by their start within this JVM: the content has no file to lock. */
    public ResourceHandle lockRegion(Object holder, long offset, long size, boolean exclusive, int timeout) throws SQLException {
        if (!locks.acquire(offset, timeout))
            throw ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + size) + "] of " + name, 721152);
        return new RangeLock(holder, this, offset, size, exclusive);
    }

    protected void unlockRegion(long offset, long lockSize) throws SQLException {
        locks.release(offset);
    }

    public boolean isRegionLocked(long offset, long size, boolean exclusive) throws SQLException {
        return locks.isLocked(offset);
    }
}
