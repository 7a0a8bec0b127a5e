/*
 * Serves a LargeObjectAccess directly from a RandomAccessFile and uses its FileChannel for region
 * locks. Modes 0 to 3 open the file for synchronous writing and any other mode opens it read-only;
 * truncateTo reopens the file to switch mode. Region locks are operating-system file locks taken
 * by polling tryLock. Closing nulls the file, stream, channel and gate, so later calls report a
 * closed file.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

public class FileChannelAccess extends AbstractFileAccess {
    private File file = null;
    private RandomAccessFile raf = null;
    private FileChannel channel = null;

    /**
     * Maps a mode to a RandomAccessFile mode string: "rws" writes content and metadata
     * synchronously to the device, and "r" is read-only.
     */
    private static String openMode(int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rws";
        default:
            return "r";
        }
    }

    public FileChannelAccess(File file, int mode, int maxThread) throws SQLException {
        super(file.getName(), mode, maxThread);
        this.file = file;
        try {
            raf = new RandomAccessFile(file, openMode(mode));
            channel = raf.getChannel();
        } catch (IOException ex) {
            throw wrapIOException(ex);
        }
    }

    /**
     * raf and channel are cleared under lock even if close throws, and the finally block nulls
     * gate so that any later lockFile fails with the closed-file error.
     */
    protected void closeHandle() throws SQLException {
        try {
            synchronized (lock) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        raf = null;
                        channel = null;
                    }
                }
            }
        } catch (IOException ex) {
            throw wrapIOException(ex);
        } finally {
            file = null;
            gate = null;
        }
    }

    /**
     * The reopen runs inside the gate and under lock, so it does not overlap other gate holders or
     * the lock-guarded checks in closeHandle, lockRegion and isRegionFree. mode is updated only
     * after the new file is open.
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
                channel = null;
                // The new stream's file pointer starts at 0; the previous position is not carried
                // over.
                raf = new RandomAccessFile(file, openMode(newMode));
                channel = raf.getChannel();
            }
            mode = newMode;
        } catch (IOException ex) {
            throw wrapIOException(ex);
        } finally {
            unlockFile();
        }
    }

    /**
     * seek, readBytes and writeBytes share the one RandomAccessFile file pointer, so a seek and
     * the read or write after it only match if no other call moves the pointer in between.
     */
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
     * The closed check runs under lock, but the locking itself runs outside it. If a close nulls
     * channel in between, the resulting NullPointerException is reported as the closed-file error.
     */
    public DataRegion lockRegion(Object owner, long offset, long size, boolean isShared, int wait) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
        }

        try {
            FileLock lock = lockWithWait(offset, size, isShared, wait);

            if (lock != null) {
                return new FileRegionLock(owner, lock);
            } else {
                // A null from lockWithWait means the wait ran out.
                throw SQLState.SQLException("Failed to lock the data region[" + offset + "," +
                                            (offset + size) + "] of " + name, 393216);
            }
        } catch (IOException ex) {
            throw SQLState.SQLException("Failed to lock the data region[" + offset + "," +
                                        (offset + size) + "] of " + name, 393216);
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        }
    }

    /**
     * OverlappingFileLockException means this JVM already holds an overlapping lock on the file.
     * It is treated like a lock held elsewhere and yields null.
     */
    private FileLock tryLock(long offset, long size, boolean isShared) throws
        IOException {
        try {
            return channel.tryLock(offset, size, isShared);
        } catch (OverlappingFileLockException ex) {
            return null;
        }
    }

    /**
     * Tries once at once, then retries every 5 ms. A wait of 0 means a default of 1000 ms, about
     * 200 retries, and a negative wait gives a single attempt. Interrupts during the sleep are
     * ignored and the loop goes on.
     */
    private FileLock lockWithWait(long offset, long size, boolean isShared,
                                  long wait) throws IOException {
        FileLock fl = tryLock(offset, size, isShared);
        if (fl != null) {
            return fl;
        }

        if (wait == 0) {
            wait = 1000;
        }

        while (wait > 0) {
            final int duration = 5;
            wait -= duration;
            try {
                Thread.sleep(duration);
            } catch (InterruptedException ex1) {
            }
            fl = tryLock(offset, size, isShared);
            if (fl != null) {
                return fl;
            }
        }
        return null;
    }

    protected void unlockRegion(long offset, long size) throws SQLException {
    }

    /**
     * Takes a trial lock under the monitor and releases it at once, so the check leaves no lock
     * held.
     */
    public boolean isRegionFree(long offset, long size, boolean isShared) throws
        SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            try {
                FileLock fl = tryLock(offset, size, isShared);
                if (fl == null) {
                    return true;
                } else {
                    fl.release();
                    return false;
                }
            } catch (IOException ex) {
                throw wrapIOException(ex);
            }
        }
    }
}
