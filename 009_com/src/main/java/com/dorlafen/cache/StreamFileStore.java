package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A store over a local file, read and written through a RandomAccessFile; opened for writing
 * unless the file exists and is read-only. sync (and so close) closes the file; a later call opens
 * it again.
 */
public class StreamFileStore extends FileResource {
    protected final File file;
    private final int timeoutMillis;
    protected RandomAccessFile raf;
    private RangeLockTable regions = new RangeLockTable();

    public StreamFileStore(String path, File file, int type, int timeoutMillis) throws SQLException {
        super(path, 4096, type);
        this.file = file;
        this.timeoutMillis = timeoutMillis;
        open();
    }

    protected RandomAccessFile open() throws SQLException {
        if (raf == null) {
            try {
                raf = new RandomAccessFile(file, file.exists() && !file.canWrite() ? "r" : "rw");
            } catch (IOException e) {
                throw ErrorFactory.create("Failed to open " + file + ": " + e, 393216);
            }
        }
        return raf;
    }

    protected SQLException error(IOException e) {
        return ErrorFactory.create("Failed to access file " + fileName + ": " + e, 393216);
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws SQLException {
        try {
            return open().read(bytes, offset, length);
        } catch (IOException e) {
            throw error(e);
        }
    }

    @Override
    public void write(byte[] bytes, int offset, int length) throws SQLException {
        try {
            open().write(bytes, offset, length);
        } catch (IOException e) {
            throw error(e);
        }
    }

    @Override
    public void seek(long position) throws SQLException {
        try {
            open().seek(position);
        } catch (IOException e) {
            throw error(e);
        }
    }

    /** The buffer size. */
    @Override
    public void setLength(int len) {
        setBufferSize(len);
    }

    @Override
    protected void sync() throws SQLException {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                throw error(e);
            } finally {
                raf = null;
            }
        }
    }

    @Override
    protected void truncateTo(long size) throws SQLException {
        try {
            open().setLength(size);
        } catch (IOException e) {
            throw error(e);
        }
    }

    @Override
    protected long fileLength() throws SQLException {
        try {
            return open().length();
        } catch (IOException e) {
            throw error(e);
        }
    }

    /** Locks the region at offset, trying for the store's timeout. */
    @Override
    public LargeObjectHandle openBlock(Object owner, long offset, long length, boolean readOnly, int retries) throws SQLException {
        if (!regions.tryLock(offset, Math.max(retries, timeoutMillis)))
            throw ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + fileName, 721152);
        return new LockedRegion(owner, this, offset, length, readOnly);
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
