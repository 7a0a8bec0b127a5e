/*
 * Implements the store over a local file through a RandomAccessFile, using its file pointer as the
 * cursor and its FileChannel for region locks. Seeks, reads, writes and the other file calls turn
 * an IOException into an SQLException through wrapIOException, which also closes the store,
 * whereas lock reports such failures as a lock failure. Changing the access mode reopens the file
 * in the matching mode under the lock object. Locks use FileChannel.tryLock, retried in 5 ms steps
 * until the timeout runs out.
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

public class RandomAccessFileStorage extends BaseFile {

    private File file = null;

    private RandomAccessFile raf = null;
    private FileChannel channel = null;

    /**
     * Maps an access mode to a mode string for
     * <code>RandomAccessFile()</code>.
     *
     * @param accessMode the access mode
     * @return a mode string
     */
    private static String modeFor(int accessMode) {
        // Modes 0 to 3 open with "rws", so content and metadata updates are written synchronously;
        // any other mode opens read-only with "r".
        switch (accessMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "rws";

            default:
                return "r";
        }
    }

    public RandomAccessFileStorage(File file, int mode, int timeout)
            throws SQLException {

        super(file.getName(), mode, timeout);
        this.file = file;

        try {
            raf = new RandomAccessFile(this.file, modeFor(mode));
            channel = raf.getChannel();
        } catch (IOException ioe) {
            // A failed open also runs doClose through wrapIOException, which finds raf still null
            // and only clears the remaining fields.
            throw wrapIOException(ioe);
        }
    }

    protected void doClose() throws SQLException {
        try {
            synchronized (lock) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        // raf is cleared in finally even when close throws, so the doClose that
                        // wrapIOException then runs finds nothing left to close.
                        raf = null;
                        channel = null;
                    }
                }
            }
        } catch (IOException ioe) {
            throw wrapIOException(ioe);
        } finally {
            file = null;
            semaphore = null;
        }
    }

    public void setAccessMode(int mode) throws SQLException {
        if (accessMode == mode)
            return;

        beginOp();
        try {
            synchronized (lock) {
                // The old file is closed before the new one opens, and accessMode changes only
                // after the reopen succeeds.
                raf.close();
                raf = null;
                channel = null;

                raf = new RandomAccessFile(file, modeFor(mode));
                channel = raf.getChannel();
            }
            accessMode = mode;
        } catch (IOException ioe) {
            throw wrapIOException(ioe);
        } finally {
            endOp();
        }
    }

    public void seek(long pos) throws SQLException {
        try {
            raf.seek(pos);
        } catch (IOException i) {
            throw wrapIOException(i);
        }
    }

    public int read(byte buf[], int start, int len) throws SQLException {
        try {
            return raf.read(buf, start, len);
        } catch (IOException i) {
            throw wrapIOException(i);
        }
    }

    public void write(byte buf[], int start, int len) throws SQLException {
        try {
            raf.write(buf, start, len);
        } catch (IOException i) {
            throw wrapIOException(i);
        }
    }

    protected void truncate(long length) throws SQLException {
        try {
            TempFile.setLength(raf, length);
        } catch (IOException ioe) {
            throw wrapIOException(ioe);
        }
    }

    protected long length() throws SQLException {
        try {
            return raf.length();
        } catch (IOException ioe) {
            throw wrapIOException(ioe);
        }
    }

    /*
     * Region locking; the returned LockHandle releases the lock.
     */
    public LockHandle lock(Object owner,
                           long position,
                           long size,
                           boolean shared,
                           int timeout)
            throws
            SQLException {
        synchronized (lock) {
            if (raf == null)
                throw SQLState.SQLException("Failed to access file " + name
                                                            + " for it has been closed.",
                        393216);
        }
        try {
            FileLock l = null;

            try {
                l = lockRegion(position, size, shared, timeout);
                if (l != null) {
                    return new FileRegionLock(owner, l);
                }
            } catch (IOException e) {
            }

            // An IOException while locking ends here as a lock failure, the same way a timeout
            // does.
            throw SQLState.SQLException("Failed to lock the data region["
                    + position
                    + ","
                    + (position + size)
                    + "] of "
                    + name,
                    721152);

        } catch (NullPointerException np) {
            // A NullPointerException from fields cleared by a concurrent doClose is reported as a
            // closed file.
            throw SQLState.SQLException("Failed to access file " + name
                                                        + " for it has been closed.",
                    393216);
        }
    }

    private FileLock tryLockRegion(long pos, long len, boolean shared)
            throws IOException {
        try {
            // OverlappingFileLockException, thrown when this JVM already holds an overlapping lock
            // on the channel, becomes null, which is treated like a lock held elsewhere.
            return channel.tryLock(pos, len, shared);
        } catch (OverlappingFileLockException ofle) {
            return null;
        }
    }

    private FileLock lockRegion(
            long pos,
            long len,
            boolean shared,
            long timeout)
            throws IOException {
        FileLock ret = tryLockRegion(pos, len, shared);

        if (ret != null)
            return ret;

        // A timeout of 0 means 1000. Each retry then follows a 5 ms sleep, so a timeout of 20
        // gives the first attempt plus 4 retries.
        if (timeout == 0)
            timeout = 1000;

        while (timeout > 0) {
            timeout -= 5;
            try {
                // An interrupt is swallowed and the retries continue.
                Thread.sleep(5);
            } catch (InterruptedException ie) {
            }

            ret = tryLockRegion(pos, len, shared);

            if (ret != null)
                return ret;
        }

        return null;
    }

    protected void unlock(long position, long size) throws SQLException {
    }

    public boolean isRegionFree(long position, long size, boolean shared)
            throws
            SQLException {
        synchronized (lock) {
            if (raf == null)
                throw SQLState.SQLException("Failed to access file " + name
                                                            + " for it has been closed.",
                        393216);

            try {
                FileLock l = tryLockRegion(position, size, shared);
                if (l == null)
                    return true;

                // The probe lock is released at once, so this check never leaves a lock held.
                l.release();
                return false;
            } catch (IOException ioe) {
                throw wrapIOException(ioe);
            }
        }
    }

}
