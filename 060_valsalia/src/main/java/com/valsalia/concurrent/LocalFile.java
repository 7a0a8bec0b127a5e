/*
 * A byte stream over a local file through one RandomAccessFile, opened "rw" for modes 0 to 3 and
 * "r" otherwise, with region locks tracked in a LockManager keyed by region start. seek, read and
 * write share the file pointer without locking, so a seek followed by a read assumes no other
 * thread moves the pointer in between. close clears the file and lock table, and later lock calls
 * report the file as closed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/** ByteStream for a native file, with region locking.
 */

class LocalFile extends LockedFile {
    private File file;

    private RandomAccessFile randomAccessFile = null;

    /**
     * Locks are keyed by region start only; the length and sharing flag are not checked against
     * it.
     */
    private LockManager lockTable = null;

    /** Get file mode for random access file
     */
    private static String toFileMode(int nMode) {
        switch (nMode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "rw";
            default:
                return "r";
        }
    }

    /** Create a local file stream.
     * @param file aFile to be operated.
     * @param mode open mode; 0 to 3 open for read and write, others read only.
     * @exception SQLException when file could not be find
     */
    public LocalFile(  File file, int mode, int timeout) throws SQLException {
        super(file.getName(), mode, timeout);
        this.file = file;
        try {
            // "rw" creates the file if it doesn't exist, while "r" fails on a missing file with an
            // IOException that becomes an SQLException.
            this.randomAccessFile = new RandomAccessFile(file,
                    toFileMode(mode));
            this.lockTable = new LockManager();
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    /**
     * file, latch and lockTable are cleared even if closing throws. A second call skips the close
     * because randomAccessFile is already null.
     */
    public void close() throws SQLException {
        try {
        synchronized (lock) {
            if (randomAccessFile != null) {
                try{
                    randomAccessFile.close();
                }finally{
                    randomAccessFile = null;
                }
            }
        }
        } catch (IOException e) {
            throw toSQLException(e);
        }
        finally{
            file = null;
            latch = null;
            lockTable = null;

    }
    }

    /**
     * Reopens the same file in the new mode between acquire() and release(). The new
     * RandomAccessFile starts at offset 0, so any earlier seek position is lost. If reopening
     * fails, randomAccessFile stays null and mode keeps its old value.
     */
    protected void applyMode(int mode) throws SQLException {
        if (this.mode == mode) {
            return;
        }
        acquire();
        try {
            synchronized (lock) {
                randomAccessFile.close();
                randomAccessFile = null;
                randomAccessFile = new RandomAccessFile(file, toFileMode(mode));
            }
            this.mode = mode;
        }
        catch(IOException e) {
            throw toSQLException(e);
        }
        finally {
            release();
        }
    }

    public void seek(  long nLocation) throws SQLException {
        try {
            randomAccessFile.seek(nLocation);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public int read(  byte[] aReadBuffer, int off, int len) throws
            SQLException {
        try {
            // Returns the count actually read, or -1 at end of file, as RandomAccessFile does.
            return randomAccessFile.read(aReadBuffer, off, len);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public void write(  byte[] aWriteBuffer, int off, int len) throws
            SQLException {
        try {
            randomAccessFile.write(aWriteBuffer, off, len);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    /** Set current file length.
     */
    public void setLength(long count) throws SQLException {
        try {
            FileUtils.setFileLength(randomAccessFile, count);
        } catch (IOException e) {
            throw toSQLException(e);
        } 
    }

    /** Get current file length.
     */
    public long length() throws SQLException {
        try {
            return randomAccessFile.length();
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    /**
     * Locks a region of the file.
     * @param obj - locker owner
     * @param nTimeout - time to wait if already locked
     * @exception SQLException if the file is closed or the region can't be locked
     */
    public LockHandle lockRegion(  Object obj, long nStart, long nLength,
                                 boolean isShared, int nTimeout) throws
            SQLException {
        // Checks for closure under lock, then waits on lockTable outside it. A close that runs
        // between the two nulls lockTable, and the resulting NullPointerException is reported as a
        // closed file.
        synchronized (lock) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException("Failed to access file " + fileName +
                                 " for it has been closed.",
                                 393216);
            }
        }
        try {
            if (!lockTable.acquire(nStart, nTimeout)) {
                // The message shows the region as [start, start+length], for example start 100 and
                // length 50 give "[100,150]".
                throw SQLState.SQLException("Failed to lock the data region[" + nStart +
                                 "," + (nStart + nLength) +
                                 "] of " +
                                 fileName, 721152);
            }
            return new RegionHandle(obj, this, nStart, nLength, isShared);
        } catch (NullPointerException npe) {
            throw SQLState.SQLException("Failed to access file " + fileName +
                                 " for it has been closed.",
                                 393216);
        }
    }

    /**
     * un-Locks a region of the file.
     * @param nStart - start of region
     * @param nLength - length of region
     */
    protected void unlockRegion(long nStart, long nLength) throws SQLException {
        synchronized (lock) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException("Failed to access file " + fileName +
                                 " for it has been closed.",
                                 393216);
            }
            // Released by start alone, matching how lockRegion acquired it.
            lockTable.release(nStart);
        }
    }

    /**
     * Checks that this is locked
     */
    public boolean isLocked(  long nStart, long nLength, boolean isShared) throws
            SQLException {
        synchronized (lock) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException("Failed to access file " + fileName +
                                 " for it has been closed.",
                                 393216);
            }
            // Only nStart is consulted; nLength and isShared don't affect the answer.
            return lockTable.isLocked(nStart);
        }
    }

}
