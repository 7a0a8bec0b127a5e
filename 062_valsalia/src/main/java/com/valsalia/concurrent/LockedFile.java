/*
 * File access over a RandomAccessIo with its own read/write cursor and a LockTable of locked
 * regions. Reads and writes use the cursor set by setPosition, and writes also mark the source
 * StreamFile dirty. close writes a dirty source back (OpenParams) or syncs it (PlainFile), then
 * drops every reference. The region methods check under monitor that the file is still open and
 * report a closed file with code 393216.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.sql.SQLException;

/**
 * File access over a <code>RandomAccessIo</code> with locking of data regions.
 */
public class LockedFile extends AbstractFile {
    private StreamFile sourceFile;
    private RandomAccessIo fileIo = null;
    /**
     * Current cursor. read advances it by the count actually read, and write advances it by the
     * full length requested.
     */
    private long position = 0;
    private LockTable lockTable = null;

    public LockedFile(String fileName, StreamFile file, RandomAccessIo io,
        int lockMode, int timeout)
        throws SQLException {
        super(fileName, lockMode, timeout);
        sourceFile = file;
        fileIo = io;
        lockTable = new LockTable();
    }

    public void close() throws SQLException {
        try {
            synchronized (monitor) {
                // The instanceof test only rejects null, since the field is declared StreamFile.
                // Memory files are opened with a null source and skip the write-back.
                if (sourceFile instanceof StreamFile) {
                    if (sourceFile.isDirty()) {
                        if (sourceFile instanceof OpenParams) {
                            ((OpenParams) sourceFile).writeBack();
                        }
                        else if (sourceFile instanceof PlainFile) {
                            ((PlainFile) sourceFile).sync();
                        }
                    }
                }
            }
        }
        finally {
            // Clearing in finally leaves the file closed even if the write-back fails, so later
            // region calls get the closed error rather than stale io.
            handle = null;
            lockTable = null;
            fileIo = null;
            sourceFile = null;
        }
    }

    public void setLockMode(int mode) throws SQLException {
        // When the mode is unchanged, the method returns early without calling beforeChange or
        // afterChange.
        if (lockMode == mode) {
            return;
        }
        beforeChange();
        lockMode = mode;
        afterChange();
    }

    public void setPosition(long position) throws SQLException {
        this.position = position;
    }

    public int read(byte[] buf, int off, int len) throws SQLException {
        int count = fileIo.read(position, buf, off, len);
        // A count of zero or below (for example -1 at end of data) leaves the cursor where it was.
        if (count > 0) {
            position += count;
        }
        return count;
    }

    public void write(byte[] buf, int off, int len) throws SQLException {
        fileIo.write(position, buf, off, len);
        position += len;
        if (sourceFile instanceof StreamFile) {
            sourceFile.setDirty(true);
        }
    }

    protected void truncate(long pos) throws SQLException {
        fileIo.setSize(pos);
    }

    protected long size() throws SQLException {
        return fileIo.size();
    }

    public ObjectList lockRegion(Object holder, long offset, long length, boolean shared, int timeout) throws SQLException {
        synchronized (monitor) {
            if (fileIo == null) {
                throw ErrorFactory
                    .create("Failed to access file " + fileName + " for it has been closed.", 393216);
            }
        }
        try {
            // The lock is taken by offset only. The closed check above ran under monitor, but this
            // call does not, so close may null lockTable in between.
            if (!lockTable.tryAcquire(offset, timeout)) {
                throw ErrorFactory.create("Failed to lock the data region[" + offset + "," +
                    (offset + length) + "] of " + fileName,
                    721152);
            }
            return new LockedRegion(holder, this, offset, length, shared);
        }
        catch (NullPointerException error) {
            throw ErrorFactory.create("Failed to access file " + fileName + " for it has been closed.", 393216);
        }
    }

    protected void unlockRegion(long offset, long length) throws SQLException {
        synchronized (monitor) {
            if (fileIo == null) {
                throw ErrorFactory
                    .create("Failed to access file " + fileName + " for it has been closed.", 393216);
            }
            // The release is keyed by offset alone, and length plays no part.
            lockTable.release(offset);
        }
    }

    public boolean tryLockRegion(long offset, long length, boolean shared) throws SQLException {
        synchronized (monitor) {
            if (fileIo == null) {
                throw ErrorFactory
                    .create("Failed to access file " + fileName + " for it has been closed.", 393216);
            }
            return lockTable.removeWaiter(offset);
        }
    }
}
