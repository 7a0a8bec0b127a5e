package com.valsalia.concurrent;

import java.io.IOException;
import java.sql.SQLException;

import com.valsalia.collect.ErrorFactory;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * A buffer over a file on an SMB share, read and written in place. Regions are locked within this
 * JVM by their start, since the share offers no byte-range locks here.
 */
class RandomAccessHandle extends OpenFile {
    private final SmbFile file;
    private SmbRandomAccessFile access;
    private final RangeLockTable locks = new RangeLockTable();

    RandomAccessHandle(SmbFile file, SmbRandomAccessFile access, int memoryCacheFlags, int mode) {
        super(file.getPath(), mode, 0);
        this.file = file;
        this.access = access;
    }

    /** Modes 0 to 3 write, the others only read. */
    static String toModeString(int mode) {
        return mode >= 0 && mode <= 3 ? "rw" : "r";
    }

    private SQLException error(IOException e) {
        return ErrorFactory.create(e.toString(), 393216);
    }

    public void seek(long offset) throws SQLException {
        try {
            access.seek(offset);
        } catch (IOException e) {
            throw error(e);
        }
    }

    public int readRaw(byte[] buf, int offset, int size) throws SQLException {
        try {
            return access.read(buf, offset, size);
        } catch (IOException e) {
            throw error(e);
        }
    }

    public void writeRaw(byte[] buf, int offset, int size) throws SQLException {
        try {
            access.write(buf, offset, size);
        } catch (IOException e) {
            throw error(e);
        }
    }

    /** Reopens the file for the new mode's access. */
    public void changeMode(int mode) throws SQLException {
        try {
            access.close();
            access = new SmbRandomAccessFile(file, toModeString(mode));
            this.mode = mode;
        } catch (IOException e) {
            throw error(e);
        }
    }

    protected void closeStorage() throws SQLException {
        try {
            access.close();
        } catch (IOException e) {
            throw error(e);
        }
    }

    protected void truncate(long size) throws SQLException {
        try {
            access.setLength(size);
        } catch (IOException e) {
            throw error(e);
        }
    }

    protected long fileLength() throws SQLException {
        try {
            return access.length();
        } catch (IOException e) {
            throw error(e);
        }
    }

    public ResourceHandle lockRegion(Object holder, long offset, long size, boolean exclusive, int timeout) throws SQLException {
        if (!locks.acquire(offset, timeout))
            throw ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + size) + "] of " + name, 721152);
        return new RangeLock(holder, this, offset, size, exclusive);
    }

    public boolean isRegionLocked(long offset, long size, boolean exclusive) throws SQLException {
        return locks.isLocked(offset);
    }

    protected void unlockRegion(long offset, long lockSize) throws SQLException {
        locks.release(offset);
    }
}
