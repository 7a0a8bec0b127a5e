/*
 * Storage backed by a RandomAccessFile opened "r" or "rw" according to the mode. Every I/O failure
 * goes through wrapCloseError, which closes the file and returns an SQLException chaining any
 * close error, so one failed seek, read or write leaves the storage closed. Region locks are
 * tracked by start offset in a LockManager, and the lock object guards the file handle against
 * close and reopen.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

class FileStorage extends LockedFile {
    private File file = null;
    private RandomAccessFile randomAccessFile = null;

    private LockManager rangeLocks = null;


    /**
     * Modes 0 to 3 need write access; any other value, negative ones included, opens the file
     * read-only.
     */
    private static String accessModeFor(int mode) {
        switch(mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rw";
        default:
            return "r";
        }
    }

    public FileStorage(File file, int mode, int openTimeout)
                throws SQLException
    {
        super(file.getName(), mode, openTimeout);
        this.file = file;
        try
        {
            randomAccessFile
                    = new RandomAccessFile(file, accessModeFor(mode));
            rangeLocks = new LockManager();
        }
        catch (IOException ioe)
        {
            // A failed open still runs doClose, so the fields are reset before the error is
            // thrown.
            throw wrapCloseError(ioe);
        }
    }

    protected void doClose() throws SQLException
    {
        try
        {
            // The handle is nulled in finally even when close throws. A second doClose, such as
            // the one wrapCloseError makes after a close failure, then finds nothing to close.
            synchronized (lock) {
                if (randomAccessFile != null) {
                    try
                    {
                        randomAccessFile.close();
                    }
                    finally
                    {
                        randomAccessFile = null;
                    }
                }
            }
        }
        catch (IOException ioe)
        {
            throw wrapCloseError(ioe);
        }
        finally
        {
            // These fields are cleared whether or not close succeeded, which leaves the storage
            // unusable afterwards.
            file = null;
            semaphore = null;
            rangeLocks = null;
        }
    }

    public void setMode(int newMode) throws SQLException
    {
        if (mode == newMode) return;

        beginOp();

        try
        {
            // Close and reopen happen under lock, so the locking methods, which test the handle
            // under the same lock, see either the old or the new handle. mode changes only after
            // the reopen succeeds.
            synchronized (lock) {
                //close myself
                randomAccessFile.close();
                randomAccessFile = null;

                //open myself
                randomAccessFile
                    = new RandomAccessFile(file, accessModeFor(newMode));
            }

            mode = newMode;
        }
        catch(IOException e)
        {
            // A failed close or reopen closes the storage and leaves mode at its old value.
            throw wrapCloseError(e);
        }
        finally
        {
            endOp();
        }
    }

    public void seek(long pos) throws SQLException
    {
        try
        {
            randomAccessFile.seek(pos);
        }
        catch(IOException ioe)
        {
            throw wrapCloseError(ioe);
        }
    }

    public int read(byte buf[], int start, int len) throws SQLException
    {
        try
        {
            // Returns -1 at end of file, as RandomAccessFile does, which readRangeAt passes on as
            // its EOF result.
            return randomAccessFile.read(buf, start, len);
        }
        catch(IOException ioe)
        {
            throw wrapCloseError(ioe);
        }
    }

    public void write(byte buf[], int start, int len) throws SQLException
    {
        try
        {
            randomAccessFile.write(buf, start, len);
        }
        catch(IOException ioe)
        {
            throw wrapCloseError(ioe);
        }
    }

    protected void setLength(long len) throws SQLException
    {
        try
        {
            TempFile.setLength(randomAccessFile, len);
        }
        catch(IOException ioe)
        {
            throw wrapCloseError(ioe);
        }
    }

    protected long length() throws SQLException {
        try {
            return randomAccessFile.length();
        }
        catch(IOException ie) {
            throw wrapCloseError(ie);
        }
    }

    // locking

    // Returns a handle for the region locked at start.
    public Handle lockRegion(Object requester,
                                   long start, long size, boolean isShared,
                                   int timeout)
            throws SQLException {
        synchronized(lock) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException(
                        "Failed to access file " + name +
                        " for it has been closed.",
                        393216);
            }
        }

        // Waiting in acquire happens outside the lock. A close in the meantime nulls rangeLocks,
        // and the NullPointerException is turned into the closed-file error.
        try {
	        if (!rangeLocks.acquire(start, timeout)) {
	            throw SQLState.SQLException(
	                    "Failed to lock the data region[" +
	                            start + "," + (start + size) + "] of " + name,
	                            721152);
	        }

	        return new RangeHandle(requester, this, start, size, isShared);
        } catch (NullPointerException npe) {
            throw SQLState.SQLException(
                   "Failed to access file " + name +
                   " for it has been closed.",
                   393216);
        }
    }

    // unlock the region starting at start
    protected void unlockRegion(long start, long size) throws SQLException {
        synchronized(lock) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException(
                            "Failed to access file " + name +
                             " for it has been closed.",
                             393216);
            }

            // Only start selects the lock to release; size is not used.
            rangeLocks.release(start);
        }
    }

    public boolean isRegionLocked(long start, long size, boolean isShared)
                                  throws SQLException {
       synchronized(lock) {
           if (randomAccessFile == null) {
               throw SQLState.SQLException(
                            "Failed to access file " + name +
                             " for it has been closed.",
                              393216);
           }

           return rangeLocks.remove(start);
       }
    }

}
