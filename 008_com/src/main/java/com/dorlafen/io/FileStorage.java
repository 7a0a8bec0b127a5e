package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.sql.SQLException;

/**
 * A storage over a StreamPump (an in-memory file, or a file fetched from a URL), with region
 * locks. A write marks the URL's file as changed, and closing sends a changed file back.
 */
public class FileStorage extends LockableFile {
    private long position = 0;
    private UrlFileObject owner;
    private StreamPump store;
    private LockManager regions;

    public FileStorage(String name, UrlFileObject owner, StreamPump store, int mode, int timeout)
            throws SQLException {
        super(name, mode, timeout);
        this.owner = owner;
        this.store = store;
        this.regions = new LockManager();
    }

    @Override
    public File getFile() {
        return store == null ? null : store.getFile();
    }

    /** The closing path: a changed URL file is sent back, and the storage then counts as closed. */
    @Override
    protected void flush() throws SQLException {
        try {
            synchronized (syncObject) {
                if (owner != null && owner.getTemporary()) {
                    owner.deleteFile();
                }
            }
        } finally {
            writeLock = null;
            regions = null;
            store = null;
            owner = null;
        }
    }

    @Override
    public void setCapacity(int mode) throws SQLException {
        if (getSize() != mode) {
            acquire(0);
            try {
                setBlockSize(mode);
            } finally {
                release();
            }
        }
    }

    @Override
    public void seek(long position) throws SQLException {
        this.position = position;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws SQLException {
        int n = store.readAt(position, buf, offset, length);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public void write(byte[] buf, int offset, int length) throws SQLException {
        store.writeAt(position, buf, offset, length);
        position += length;
        if (owner != null) {
            owner.setTemporary(true);
        }
    }

    @Override
    protected void setLength(long length) throws SQLException {
        store.setLength(length);
    }

    @Override
    protected long getRawLength() throws SQLException {
        return store.getSize();
    }

    private void checkOpen() throws SQLException {
        if (store == null) {
            throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
        }
    }

    @Override
    public CloseableHandle openHandle(Object payload, long start, long length, boolean shared, int timeout)
            throws SQLException {
        synchronized (syncObject) {
            checkOpen();
        }
        try {
            if (!regions.acquire(start, timeout)) {
                throw SqlErrors.create("Failed to lock the data region[" + start + "," + (start + length) + "] of "
                        + fileName, 721152);
            }
            return new SubBlob(payload, this, start, length, shared);
        } catch (NullPointerException e) {
            throw SqlErrors.create("Failed to access file " + fileName + " for it has been closed.", 393216);
        }
    }

    @Override
    protected void unlock(long start, long length) throws SQLException {
        synchronized (syncObject) {
            checkOpen();
            regions.release(start);
        }
    }

    @Override
    public boolean tryLock(long start, long length, boolean shared) throws SQLException {
        synchronized (syncObject) {
            checkOpen();
            return regions.isLocked(start);
        }
    }
}
