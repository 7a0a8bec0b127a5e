/*
 * Storage backend over a local file. A RandomAccessFile does the seeking, reading, writing and
 * resizing, and its FileChannel supplies region locks. The open mode string comes from accessMode,
 * so setMode closes the file and reopens it with the new string while holding both the gate and
 * the lock monitor. Each IOException is rethrown through toSQLException. Region locks come from
 * polling FileChannel.tryLock in lockWithRetry and are handed out as FileRegionLock objects; after
 * doClose, lock and isRegionFree report the file as closed.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

public class ChannelFileStorage extends BaseStorage {
    /**
     * All three fields are set to null once the storage is closed.
     */
    private File file = null;
    private RandomAccessFile raf = null;
    private FileChannel channel = null;

    // Modes 0-3 open the file for synchronous writing, all others read-only.
    private static String accessMode(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "rws";
        }

        // Under "r", any write or setLength call throws an IOException, which surfaces as an
        // SQLException.
        return "r";
    }

    public File getFile() {
        return this.file;
    }

    public ChannelFileStorage(String name, File file, int mode, int gateOption) throws SQLException {
        super(name, mode, gateOption);
        this.file = file;

        try {
            // In "r" mode a missing file fails here, while "rws" creates it; any failure is
            // rethrown as an SQLException.
            this.raf = new RandomAccessFile(file, accessMode(mode));
            this.channel = this.raf.getChannel();
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected void doClose() throws SQLException {
        try {
            // Closing under the monitor means lock and isRegionFree see either an open handle or
            // null, never a half-closed one.
            synchronized(this.lock) {
                if (this.raf != null) {
                    try {
                        this.raf.close();
                    } finally {
                        // Cleared even when close throws, so a failed close still counts as
                        // closed.
                        this.raf = null;
                        this.channel = null;
                    }
                }
            }
        } catch (IOException e) {
            throw toSQLException(e);
        } finally {
            // Clearing the gate makes every later waitForLock fail with the closed-file error.
            this.file = null;
            this.cache = null;
        }

    }

    public void setMode(int mode) throws SQLException {
        if (this.getMode() != mode) {
            // The gate is acquired before the reopen and released after the new mode value is
            // stored, or when the reopen fails.
            this.waitForLock(0L);

            try {
                synchronized(this.lock) {
                    // The old handle is closed first; if reopening throws, raf stays null and the
                    // stored mode stays unchanged.
                    this.raf.close();
                    this.raf = null;
                    this.channel = null;
                    this.raf = new RandomAccessFile(this.file, accessMode(mode));
                    this.channel = this.raf.getChannel();
                }

                // Stored only after the reopen succeeded, so getMode matches the access string the
                // file is open with.
                this.setModeValue(mode);
            } catch (IOException e) {
                throw toSQLException(e);
            } finally {
                this.releaseLock();
            }
        }

    }

    public void seek(long position) throws SQLException {
        try {
            this.raf.seek(position);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public int read(byte[] buffer, int offset, int length) throws SQLException {
        try {
            return this.raf.read(buffer, offset, length);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws SQLException {
        try {
            this.raf.write(buffer, offset, length);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected void truncate(long newLength) throws SQLException {
        try {
            this.raf.setLength(newLength);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected long length() throws SQLException {
        try {
            return this.raf.length();
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public RegionLockHandle lock(Object owner, long offset, long length, boolean shared, int timeoutMillis) throws SQLException {
        synchronized(this.lock) {
            // Checked under the monitor so that a concurrent doClose is seen.
            if (this.raf == null) {
                throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
            }
        }

        try {
            try {
                // Returns null when the lock could not be taken within the wait time.
                FileLock fileLock = this.lockWithRetry(offset, length, shared, timeoutMillis);
                if (fileLock != null) {
                    return new FileRegionLock(owner, fileLock);
                }
            } catch (IOException e) {
                // reported below as a lock failure
            }

            // Reached when no lock was obtained, whether through timeout, interrupt or an
            // IOException.
            throw ErrorUtil.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + this.name, 721152);
        } catch (NullPointerException e) {
            throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
        }
    }

    private FileLock tryLockRegion(long position, long size, boolean shared) throws IOException {
        try {
            // tryLock returns null when another program holds an overlapping lock, and throws when
            // this JVM already holds one; both cases count as busy.
            return this.channel.tryLock(position, size, shared);
        } catch (OverlappingFileLockException e) {
            return null;
        }
    }

    // Polls every few milliseconds until the lock is taken or the wait time is used up (0 means one second).
    private FileLock lockWithRetry(long position, long size, boolean shared, long timeoutMillis) throws IOException {
        FileLock fileLock = this.tryLockRegion(position, size, shared);
        if (fileLock != null) {
            return fileLock;
        } else {
            // Example: a wait time of 0 becomes 1000, which gives the first attempt plus up to 200
            // retries 5 ms apart. A wait time of 12 gives three retries, and a negative one gives
            // only the first attempt.
            if (timeoutMillis == 0L) {
                timeoutMillis = 1000L;
            }

            final long retryInterval = 5L;
            while (timeoutMillis > 0L) {
                timeoutMillis -= retryInterval;

                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e) {
                    // An interrupt ends the waiting, and the method returns null.
                    break;
                }

                FileLock retried = this.tryLockRegion(position, size, shared);
                if (retried != null) {
                    return retried;
                }
            }

            return null;
        }
    }

    /**
     * Channel locks keep no per-region table, so there is nothing to update here.
     */
    protected void onRegionChanged(long offset, long length) throws SQLException {
    }

    // Returns true when the region could not be locked, i.e. it is held elsewhere.
    public boolean isRegionFree(long offset, long length, boolean shared) throws SQLException {
        synchronized(this.lock) {
            if (this.raf == null) {
                throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
            } else {
                try {
                    FileLock fileLock = this.tryLockRegion(offset, length, shared);
                    if (fileLock == null) {
                        return true;
                    } else {
                        // The probe lock is released at once, so the check leaves no lock behind.
                        fileLock.release();
                        return false;
                    }
                } catch (IOException e) {
                    throw toSQLException(e);
                }
            }
        }
    }
}
