/*
 * Fills the same file-handle role as FileChannelAccess, but over a plain RandomAccessFile, with
 * region locks tracked inside the process by a RangeLockManager instead of operating-system locks.
 * Modes 0 to 3 open the file read-write and other modes open it read-only; truncateTo reopens it
 * inside the gate to switch. Closing nulls the stream, file, gate and lock manager, and the region
 * methods check the stream under lock to report a closed file.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class SimpleFileAccess extends AbstractFileAccess {
    private File file = null;
    private RandomAccessFile raf = null;
    private RangeLockManager lockManager = null;

    /**
     * "rw" allows reading and writing without forcing each update to the device; any mode outside
     * 0 to 3 gets the read-only "r".
     */
    private static String openMode(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "rw";
            default:
                return "r";
        }
    }

    public SimpleFileAccess(File file, int mode, int maxThread) throws
            SQLException {
        super(file.getName(), mode, maxThread);
        this.file = file;
        try {
            raf = new RandomAccessFile(file, openMode(mode));
            // The lock manager is created only once the file has opened; if opening fails, the
            // constructor throws.
            lockManager = new RangeLockManager();
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    /**
     * raf is nulled even if close throws, and the finally block clears file, gate and lockManager
     * whatever happened, so lockFile and the region methods fail afterwards.
     */
    protected void closeHandle() throws SQLException {
        try {
            synchronized (lock) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        raf = null;
                    }
                }
            }
        } catch (IOException ex) {
            throw wrapIOException(ex);
        } finally {
            file = null;
            gate = null;
            lockManager = null;
        }
    }

    /**
     * Reopens inside the gate and under lock; mode changes only after the new stream exists.
     */
    public void truncateTo(int newMode) throws SQLException {
        if ((mode == newMode)) {
            return;
        }
        lockFile();
        try {
            synchronized (lock) {
                raf.close();
                raf = null;
                // The new stream's file pointer starts at 0, so the previous position is not
                // carried over.
                raf = new RandomAccessFile(file, openMode(newMode));
            }
            mode = newMode;
        } catch (IOException ex) {
            throw wrapIOException(ex);
        } finally {
            unlockFile();
        }
    }

    public void seek(long position) throws SQLException {
        try {
            raf.seek(position);
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    /**
     * Returns -1 at end of file, as RandomAccessFile.read does.
     */
    public int readBytes(byte[] buf, int off, int len) throws SQLException {
        try {
            return raf.read(buf, off, len);
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    public void writeBytes(byte[] buf, int off, int len) throws SQLException {
        try {
            raf.write(buf, off, len);
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    protected void truncateUnlocked(long size) throws SQLException {
        try {
            FileUtils.setLength(raf, size);
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    protected long lengthUnlocked() throws SQLException {
        try {
            return raf.length();
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    /**
     * Locks by offset through the lock manager; size and isShared are only stored in the
     * DirectRegionLock. A NullPointerException from a lockManager cleared by a concurrent close
     * becomes the closed-file error.
     */
    public DataRegion lockRegion(Object owner, long offset, long size,
                                 boolean isShared, int wait) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name +
                                            " for it has been closed.",
                                            393216);
            }
        }

        try {
            if (lockManager.lock(offset, wait)) {
                return new DirectRegionLock(owner, this, offset, size, isShared);
            } else {
                throw SQLState.SQLException("Failed to lock the data region[" +
                                            offset + "," +
                                            (offset + size) + "] of " + name,
                                            393216);
            }
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Failed to access file " + name +
                                        " for it has been closed.",
                                        393216);
        }
    }

    /**
     * Releases by offset alone, matching how lockRegion acquired it.
     */
    protected void unlockRegion(long offset, long size) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name +
                                            " for it has been closed.",
                                            393216);
            }
            lockManager.unlock(offset);
        }
    }

    /**
     * Answers from the lock manager's state for offset; size and isShared are not consulted.
     */
    public boolean isRegionFree(long offset, long size, boolean isShared) throws
            SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name +
                                            " for it has been closed.",
                                            393216);
            }
            return lockManager.isLocked(offset);
        }
    }
}
