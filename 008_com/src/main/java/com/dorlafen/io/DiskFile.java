/*
 * Backs a LockableFile with a FileEntry and a FileIo. Seek, read, write and truncate go straight
 * to the FileIo, and each IOException becomes an SQLException through wrapException. setCapacity
 * reopens the file with an access mode derived from the new mode while holding the write lock.
 * openHandle locks a position in a LockManager and wraps it in a SubBlob. flush ends the object's
 * life: it clears the FileIo, entry, write lock and lock manager, after which the region methods
 * fail with error 393216 and acquire fails too.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.io.IOException;
import java.sql.SQLException;

class DiskFile extends LockableFile {

    private FileEntry randomFile = null;

    private FileIo fileStore = null;

    private LockManager regions = null;


    /**
     * Modes 0 to 3 open the file read-write, and any other mode, such as the default 6, opens it
     * read-only.
     */
    protected static String getAccessMode(int desired) {
        switch (desired) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rw";

        default:
            return "r"; //只读方式
        }
    }

    public DiskFile(FileEntry source, FileIo mapper, int value, int reentrancyLimit)
            throws SQLException {
        super(source.getPath(), value, reentrancyLimit);
        this.randomFile = source;
        this.fileStore = mapper;
        this.regions = new LockManager();
    }

    @Override
    protected void flush() throws SQLException {
        // fileStore is cleared in its own finally and the other fields in the outer one, so the
        // file counts as closed even when the final flush throws.
        try {
            synchronized (syncObject) {
                if (fileStore != null) {
                    try {
                        fileStore.flush();
                    } finally {
                        fileStore = null;
                    }
                }
            }
        } catch (IOException ex) {
            throw wrapException(ex);
        } finally {
            randomFile = null;
            writeLock = null;
            regions = null;
        }
    }

    /**
     * Reopens the underlying file with the access mode required by the new
     * mode.
     */
    @Override
    public void setCapacity(int mode) throws SQLException {
        // Here getSize returns the current mode, so the file is reopened only when the mode really
        // changes. For example, 6 to 1 reopens with "rw", while 1 to 1 does nothing.
        if (getSize() != mode) { // Do not bother if nothing changes
            // Taking the write lock keeps the reopen from overlapping any other holder of the
            // lock.
            acquire(0);
            try {
                synchronized (syncObject) {
                    fileStore.open(
                            randomFile,
                            getAccessMode(mode));
                }
                // The new mode is recorded only after open succeeds, so a failed reopen leaves the
                // old mode in place.
                setBlockSize(mode);
            } catch (IOException ex) {
                throw wrapException(ex);
            } finally {
                release();
            }
        }
    }

    @Override
    public void seek(long position) throws SQLException {
        try {
            fileStore.seek(position);
        } catch (IOException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws SQLException {
        try {
            return fileStore.read(buf, offset, length);
        } catch (IOException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public void write(byte[] buf, int offset, int length) throws SQLException {
        try {
            fileStore.write(buf, offset, length);
        } catch (IOException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    protected void setLength(long size) throws SQLException {
        try {
            fileStore.truncate(size);
        } catch (IOException ex) {
            throw wrapException(ex);
        }
    }

    @Override
    protected long getRawLength() throws SQLException {
        try {
            sync();
            return randomFile.getLength();
        } catch (Exception et) {
            // Catches any Exception, runtime ones included, so a failure from the entry also
            // surfaces as an SQLException.
            throw wrapException(et);
        }
    }

    public void sync() {
        randomFile.sync();
    }

    /**
     * Locks the region starting at the given position and returns a handle
     * for it.
     */
    @Override
    public CloseableHandle openHandle(Object payload, long position,
            long length, boolean shared, int timeout)
            throws SQLException {
        // The closed check runs under syncObject but the region wait below does not, so a long
        // wait does not keep other threads out of syncObject.
        synchronized (syncObject) {
            if (fileStore == null) {
                throw SqlErrors.create(
                    "Failed to access file " + 
                    fileName + 
                    " for it has been closed.",
                    393216);
            }
        }
        try {
            // Waits up to timeout for the position. A false result becomes error 721152 naming the
            // range; for example, position 100 with length 50 reports [100,150].
            if (regions.acquire(position, timeout) == false) {
                throw SqlErrors.create(
                    "Failed to lock the data region["
                            + position
                            + ","
                            + (position + length)
                            + "] of "
                            + fileName,
                    721152);
            }
            // The shared flag is passed on to the handle unchanged.
            return new SubBlob(payload, this, position, length,
                    shared);
        } catch (NullPointerException e) {
            // Multiple threads can find the file in an "open" state
            throw SqlErrors.create(
                    "Failed to access file " + fileName + " for it has been closed.",
                    393216);
        }
    }

    /**
     * Indicate that the locked resource identified by the supplied handle is no
     * longer needed.
     */
    @Override
    protected void unlock(long position, long length) throws SQLException {
        synchronized (syncObject) {
            if (fileStore == null) {
                throw SqlErrors.create(
                    "Failed to access file " + fileName + " for it has been closed.",
                    393216);
            }
            // Regions are keyed by their start position alone, and length plays no part in
            // releasing them.
            regions.release(position);
        }
    }

    @Override
    public boolean tryLock(long position, long length, boolean exclusive)
            throws SQLException {
        synchronized (syncObject) {
            if (fileStore == null) {
                throw SqlErrors.create(
                    "Failed to access file " + fileName + " for it has been closed.",
                    393216);
            }
            return regions.isLocked(position);
        }
    }

}
