package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A store whose bytes are held in memory.
 */
public class MemoryStore extends FileResource {
    private byte[] data = new byte[0];
    private int length;
    private long position;
    private final RangeLockTable regions = new RangeLockTable();

    public MemoryStore(String name, int mode) {
        super(name, 4096, mode);
    }

    @Override
    public synchronized int read(byte[] bytes, int offset, int len) {
        if (position >= length)
            return -1;
        int n = (int) Math.min(len, length - position);
        System.arraycopy(data, (int) position, bytes, offset, n);
        position += n;
        return n;
    }

    @Override
    public synchronized void write(byte[] bytes, int offset, int len) {
        int end = (int) position + len;
        if (end > data.length)
            data = java.util.Arrays.copyOf(data, Math.max(end, data.length * 2));
        System.arraycopy(bytes, offset, data, (int) position, len);
        position = end;
        if (end > length)
            length = end;
    }

    @Override
    public void seek(long position) {
        this.position = position;
    }

    @Override
    public void setLength(int len) {
        setBufferSize(len);
    }

    @Override
    protected void sync() {
    }

    @Override
    protected synchronized void truncateTo(long size) {
        if (size < length)
            length = (int) size;
    }

    @Override
    protected synchronized long fileLength() {
        return length;
    }

    @Override
    public LargeObjectHandle openBlock(Object owner, long offset, long len, boolean readOnly, int retries) throws SQLException {
        if (!regions.tryLock(offset, retries))
            throw com.dorlafen.global.ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + len) + "] of " + fileName, 721152);
        return new LockedRegion(owner, this, offset, len, readOnly);
    }

    @Override
    public boolean tryLock(long start, long end, boolean shared) {
        return regions.isLocked(start);
    }

    @Override
    protected void unlockRange(long start, long end) {
        regions.unlock(start);
    }
}
