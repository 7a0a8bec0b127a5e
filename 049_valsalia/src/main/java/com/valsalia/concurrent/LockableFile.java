/*
 * Wraps a java.io.File and a JNIFile opened on it, turning each IOException into an SQLException.
 * seek, read, write and the length methods go straight to the native handle. close, setMode and
 * the range-lock methods check or swap the handle under fileLock. setMode also reopens the handle
 * under lockAccess. Range locks come back as LockedRegion objects and are undone through
 * unlockRange.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * A file accessed through JNIFile, with region locking.
 */

public class LockableFile extends ManagedFile {

    /**
     * Maps mode codes to access strings: 0 and 2 give "w", 1 and 3 give "rw", and any other code
     * gives "r".
     */
    private static String toAccessMode(int mode) {
        switch (mode) {
            case 0:
            case 2:
                return "w";
            case 1:
            case 3:
                return "rw";
            default:
                return "r";
        }
    }

    private File file = null;
    private JNIFile nativeFile = null;

    /**
     * The superclass gets only the file's name, not its path; the JNIFile is opened with the same
     * mode code.
     */
    public LockableFile(File f, int mode, int cacheMode) throws SQLException {
        super(f.getName(), mode, cacheMode);
        file = f;
        try {
            nativeFile = new JNIFile(f, mode);
        } catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    /**
     * The inner finally clears nativeFile even when close throws, and the outer one clears file
     * and accessSemaphore in every case. A second call therefore skips the handle.
     */
    protected void close() throws SQLException {
        try {
            synchronized (fileLock) {
                if (nativeFile != null) {
                    try {
                        nativeFile.close();
                    } finally {
                        nativeFile = null;
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw toSQLException(e);
        } finally {
            file = null;
            accessSemaphore = null;
        }

    }

    public void setMode(int mode) throws SQLException {

        // The same mode is a no-op. Otherwise lockAccess is held while the handle is closed and
        // reopened, and this.mode changes only after the reopen succeeds.
        if (this.mode == mode) {
            return;
        }

        lockAccess();
        try {
            synchronized (fileLock) {
                nativeFile.close();
                // Clearing the field first means a failed reopen leaves nativeFile null rather
                // than pointing at a closed handle.
                nativeFile = null;
                nativeFile = new JNIFile(file, mode);
            }
            this.mode = mode;
        } catch (java.io.IOException ioe) {
            throw toSQLException(ioe);
        } finally {
            unlockAccess();
        }
    }

    /**
     * seek, read and write don't take fileLock, so they must not overlap setMode or close on
     * another thread.
     */
    public void seek(long pos) throws SQLException {
        try {
            nativeFile.seek(pos);
        } catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    public int read(byte[] b, int off, int len) throws SQLException {
        try {
            return nativeFile.read(b, off, len);
        }
        catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    public void write(byte[] b, int off, int len) throws SQLException {
        try { nativeFile.write(b, off, len);
        }
        catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    protected void setLength(long newLength) throws SQLException {
        try { nativeFile.setLength(newLength);
        }
        catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    protected long length() throws SQLException {
        try {
            return nativeFile.length();
        }
        catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    /**
     * Only the closed check runs under fileLock; the lock call does not. A handle cleared in
     * between surfaces as a NullPointerException, which is reported with the same closed message.
     * A false result from lock becomes an error with code 721152.
     */
    public RegionLock lockRange(Object owner, long pos, long len, boolean exclusive, int timeout) throws SQLException {
        try {
            synchronized (fileLock) {
                if (nativeFile == null) {
                    throw SQLState.SQLException("Failed to access file " + fileName +

                                                " for it has been closed.", 393216);

                }
            }
            try {
                if (!nativeFile.lock(pos, len, exclusive, timeout)) {
                    throw SQLState.SQLException("Failed to lock the data region[" + pos +

                                                "," + (pos + len) + "] of " + fileName,

                                                721152);

                }
                return new LockedRegion(owner, this, pos, len, exclusive);
            } catch (NullPointerException ex) {
                throw SQLState.SQLException("Failed to access file " + fileName +

                                            " for it has been closed.", 393216);

            }
        }
        catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    /**
     * The check and the unlock share one fileLock block, so close cannot clear the handle between
     * them.
     */
    protected void unlockRange(long pos, long len) throws SQLException {
        try {
            synchronized (fileLock) {
                if (nativeFile == null) {
                    throw SQLState.SQLException("Failed to access file " + fileName +

                                                " for it has been closed.", 393216);

                }
                nativeFile.unlock(pos, len);
            }
        } catch (java.io.IOException e) {
            throw toSQLException(e);
        }
    }

    public boolean isRangeFree(long pos, long len, boolean exclusive) throws

        SQLException {

        try {
            synchronized (fileLock) {
                if (nativeFile == null) {
                    throw SQLState.SQLException("Failed to access file " + fileName +

                                                " for it has been closed.", 393216);

                }
                // A successful tryLock is undone at once with unlock, so the probe leaves no lock
                // behind.
                if (nativeFile.tryLock(pos, len, exclusive)) {
                    nativeFile.unlock(pos, len);
                    return false;
                }
            }
        }
        catch (java.io.IOException e) {
            throw toSQLException(e);
        }
        return true;
    }
}
