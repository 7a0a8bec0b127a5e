/*
 * Implements the store primitives over a RandomAccessFile opened on the given file, with region
 * locks kept in a RangeLocks table. Seeking, reading, writing, truncating and length queries go
 * through randomAccess, and any IOException is converted by wrapIoError, which also closes the
 * file. closeFile, setAccessMode and the region methods take the inherited lock monitor while they
 * check or replace randomAccess. After closeFile clears the handle, the lock table and the cache,
 * the region methods report the file as closed.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ErrorFactory;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class FileBackedStore extends StoreBase {

    // Modes 0 to 3 open the file writable, all others read-only.
    private static String accessMode(int access) {
        switch (access) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rw";
        }
        return "r";
    }

    private File dataFile = null;

    private RandomAccessFile randomAccess = null;

    private RangeLocks rangeLocks = null;

    /**
     * If opening fails, wrapIoError's close finds no handle to close but still clears the fields,
     * and its exception leaves the constructor.
     */
    public FileBackedStore(String aDbName, File aDiskFile, int aMode, int aCacheSize)
            throws SQLException {
        super(aDbName, aMode, aCacheSize);

        dataFile = aDiskFile;
        try {
            randomAccess = new RandomAccessFile(aDiskFile, accessMode(aMode));
            rangeLocks = new RangeLocks();

        } catch (IOException e) {
            throw wrapIoError(e);
        }
    }

    protected void closeFile() throws SQLException {
        try {
            // The handle is set to null even if close throws, and the other fields are cleared in
            // every outcome, so a second close does not touch the file.
            synchronized (lock) {
                if (randomAccess != null) {
                    try {
                        randomAccess.close();
                    } finally {
                        randomAccess = null;
                    }
                }
            }

        } catch (IOException e) {
            throw wrapIoError(e);
        } finally {
            dataFile = null;
            cache = null;
            rangeLocks = null;
        }
    }

    /**
     * Returns at once when the mode is unchanged. Otherwise the file is closed and reopened with
     * the mode that accessMode derives, under both the store lock and the monitor, and
     * notifyModeChange is called only after the reopen has succeeded.
     */
    public void setAccessMode(int newMode) throws SQLException {
        if (getAccessMode() == newMode) {
            return;
        }

        acquireLock();

        try {
            synchronized (lock) {
                randomAccess.close();
                randomAccess = null;
                randomAccess = new RandomAccessFile(dataFile, accessMode(newMode));
            }

            notifyModeChange(newMode);

        } catch (IOException e) {
            throw wrapIoError(e);
        } finally {
            releaseLock();
        }
    }

    public void seek(long pos) throws SQLException {
        try {
            randomAccess.seek(pos);
        } catch (IOException e) {
            throw wrapIoError(e);
        }
    }

    public int read(byte[] destBuf, int offset, int len) throws SQLException {
        try {
            return randomAccess.read(destBuf, offset, len);

        } catch (IOException e) {
            throw wrapIoError(e);
        }
    }

    public void write(byte[] sourceBuf, int offset, int len) throws SQLException {
        try {
            randomAccess.write(sourceBuf, offset, len);

        } catch (IOException e) {
            throw wrapIoError(e);
        }
    }

    protected void truncate(long len) throws SQLException {
        try {
            setFileLength(randomAccess, len);

        } catch (IOException e) {
            throw wrapIoError(e);
        }
    }

    protected static final void setFileLength(RandomAccessFile raf, long newLen) throws IOException {

        raf.setLength(newLen);
    }

    protected long fileLength() throws SQLException {
        try {
            return randomAccess.length();

        } catch (IOException e) {
            throw wrapIoError(e);
        }
    }

    /**
     * The open check holds the monitor, but tryLock runs outside it, so a wait of up to timeout
     * does not hold the monitor. If a close clears rangeLocks in between, the NullPointerException
     * that follows is reported as a closed file. Only start is passed to RangeLocks, while length
     * and shared are carried by the returned RegionLock.
     */
    public RegionHandle lockRegion(Object marker, long start, long length, boolean shared,
            int timeout) throws SQLException {
        synchronized (lock) {
            if (randomAccess == null) {
                throw ErrorFactory.create("Failed to access file " + fileName + " for it has been closed.",
                        393216);
            }
        }

        try {
            if (!rangeLocks.tryLock(start, timeout)) {
                throw ErrorFactory.create("Failed to lock the data region[" + start + ","
                        + (start + length) + "] of " + fileName,
                        721152);
            }

            return new RegionLock(marker, this, start, length, shared);

        } catch (NullPointerException npe) {
            // rangeLocks is cleared when the file gets closed meanwhile
            throw ErrorFactory.create("Failed to access file " + fileName + " for it has been closed.",
                    393216);
        }

    }

    /**
     * Unlocks by start offset, the same key that lockRegion passed to tryLock, while holding the
     * monitor so a close cannot clear rangeLocks mid-call.
     */
    protected void releaseRegion(long start, long length) throws SQLException {
        synchronized (lock) {
            if (randomAccess == null) {
                throw ErrorFactory.create("Failed to access file " + fileName + " for it has been closed.",
                        393216);
            }
            rangeLocks.unlock(start);
        }
    }

    public boolean isRegionLocked(long start, long length, boolean shared) throws SQLException {
        synchronized (lock) {
            if (randomAccess == null) {
                throw ErrorFactory.create("Failed to access file " + fileName + " for it has been closed.",
                        393216);
            }
            // Checks the start offset alone, matching how lockRegion and releaseRegion key the
            // table.
            return rangeLocks.isLocked(start);
        }
    }
}
