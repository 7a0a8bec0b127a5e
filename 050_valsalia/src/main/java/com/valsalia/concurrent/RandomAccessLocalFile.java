/*
 * Opens the file in a RandomAccessFile mode chosen from the open mode and keeps its channel for
 * region locks. Every IOException is mapped to an SQLException through toSQLException, which also
 * closes the file. lock retries a non-blocking channel lock until a wait budget runs out, then
 * wraps the result in a ChannelRegionLock. Release therefore goes through that FileLock, and
 * unlock here does nothing. setMode reopens the file, and lockMonitor guards the handle against a
 * concurrent close.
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

// Local file accessed through RandomAccessFile, with region locks from its FileChannel.
public class RandomAccessLocalFile extends LockableFile {

    private File file = null;
    private RandomAccessFile raf = null;
    private FileChannel channel = null;

    /**
     * Open modes 0 to 3 get "rws", read-write with content and metadata written synchronously; any
     * other mode opens the file read-only.
     */
    private static String openMode(int lockMode) {
        switch (lockMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "rws";
            default:
                return "r";
        }
    }

    public RandomAccessLocalFile(File path, int mode, int timeout) throws SQLException {
        super(path.getName(), mode, timeout);
        file = path;

        try {
            // If opening fails, toSQLException calls doClose, which finds raf still null and only
            // clears the fields.
            raf = new RandomAccessFile(path, openMode(mode));
            channel = raf.getChannel();
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected void doClose() throws SQLException {
        try {
            synchronized (lockMonitor) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        //avoid double close
                        raf = null;
                        channel = null;
                    }
                }
            }
        } catch (IOException e) {
            throw toSQLException(e);
        } finally {
            file = null;
            attachment = null;
        }
    }

    public void setMode(int mode) throws SQLException {
        if (this.mode == mode) {
            return;
        }
        beginOp();
        try {
            // Swapping raf and channel under lockMonitor keeps testLock, which holds the same
            // monitor, from seeing a half-replaced handle. The new handle starts at position 0,
            // and closing the old one releases any FileLock taken through its channel.
            synchronized (lockMonitor) {
                raf.close();
                //avoid double close
                raf = null;
                channel = null;

                raf = new RandomAccessFile(file, openMode(mode));
                channel = raf.getChannel();
            }
            this.mode = mode;
        } catch (IOException e) {
            throw toSQLException(e);
        }
        endOp();
    }

    public void seek(long pos) throws SQLException {
        try {
            raf.seek(pos);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public int read(byte[] buff, int start, int count) throws SQLException {
        try {
            return raf.read(buff, start, count);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public void write(byte[] buff, int start, int count) throws SQLException {
        try {
            raf.write(buff, start, count);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected void truncate(long to) throws SQLException {
        try {
            DirectLocalFile.truncate(raf, to);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected long length() throws SQLException {
        try {
            return raf.length();
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public Lockable lock(Object key, long from, long len, boolean shared, int waitMs) throws SQLException {
        synchronized (lockMonitor) {
            if (this.raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
        }
        try {
            FileLock lock;
            // An IOException is dropped here, so a null lock and an I/O failure both end in the
            // lock-failure error.
            try {
                lock = lockWithRetry(from, len, shared, waitMs);
                if (lock != null)
                    return new ChannelRegionLock(key, lock);
            } catch (IOException e) {
                //ignore, the lock failure is reported below
            }
            throw SQLState.SQLException("Failed to lock the data region[" + from + "," + (from + len) + "] of " + name, 721152);

        } catch (NullPointerException n) {
            // closed concurrently
            throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        }
    }

    /**
     * OverlappingFileLockException means this JVM already holds an overlapping lock on the
     * channel. That case is treated like a region held elsewhere and returns null.
     */
    private FileLock tryLockRegion(long from, long len, boolean shared) throws IOException {
        try {
            return channel.tryLock(from, len, shared);
        } catch (OverlappingFileLockException e) {
        }
        return null;
    }

    private FileLock lockWithRetry(long from, long len, boolean shared, long waitMs) throws IOException {
        FileLock lock = tryLockRegion(from, len, shared);
        if (lock != null) return lock;

        // A zero wait becomes 1000 ms. Each pass subtracts 5 ms and sleeps 5 ms, so 1000 ms allows
        // up to 200 retries after the first try; a negative wait allows only the first try.
        if (waitMs == 0L)
            waitMs = 1000L;
        //retry until the wait time is used up
        final int CHUNK_MS = 5;
        while (waitMs > 0L) {
            waitMs -= CHUNK_MS;
            try {
                // An interrupt only cuts this sleep short; the loop keeps retrying.
                Thread.sleep(CHUNK_MS);
            } catch (InterruptedException unused) {
            }
            lock = tryLockRegion(from, len, shared);
            if (lock != null) {
                break;
            }
        }
        return lock;
    }

    protected void unlock(long from, long len) throws SQLException {
        // FileLock.release unlocks the region directly
    }

    public boolean testLock(long from, long len, boolean shared) throws SQLException {
        synchronized (lockMonitor) {
            if (this.raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            try {
                // A trial lock answers the question. The result is true when the lock cannot be
                // taken now, including overlap with a lock held in this JVM; otherwise the trial
                // lock is released at once and false is returned.
                FileLock lock = tryLockRegion(from, len, shared);
                if (lock == null) {
                    //the region is held elsewhere
                    return true;
                } else {
                    lock.release();
                    return false;
                }
            } catch (IOException e) {
                throw toSQLException(e);
            }
        }
    }
}
