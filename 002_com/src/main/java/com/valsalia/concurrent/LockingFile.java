/*
 * Performs file I/O and region locking through a FileCursor handle, turning each IOException into
 * an SQLException. The monitor guards handle, so closeFile, setMode and the lock methods never see
 * a half-replaced cursor. setMode swaps the cursor between suspend() and resume(), reopening it on
 * the kept database. A null handle marks the file closed, and the lock methods report that with a
 * closed-file error.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.IOException;
import java.sql.SQLException;

class LockingFile extends OpenFile {
    /**
     * Kept so setMode can open a new cursor with a different mode; cleared on close.
     */
    private Database database = null;
    private FileCursor handle = null;

    private static String toModeString(int mode) {
        switch (mode) {
        case 0:
        case 2:
            return "w";

        case 1:
        case 3:
            return "rw";
        }

        return "r";
    }

    public LockingFile(String path, Database database, int mode, int timeout)
            throws SQLException {
        super(path, mode, timeout);
        this.database = database;

        try {
            handle = new FileCursor(database, mode);
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    protected void closeFile() throws SQLException {
        try {
            synchronized (monitor) {
                if (handle != null) {
                    try {
                        handle.close();
                    } finally {
                        // Cleared even when close throws, so later lock calls report the file as
                        // closed.
                        handle = null;
                    }
                }
            }
        } catch (IOException ex) {
            throw toSQLException(ex);
        } finally {
            // Runs whether or not closing the cursor failed.
            database = null;
            resource = null;
        }
    }

    public void setMode(int mode) throws SQLException {
        // Same mode returns at once, without suspending other users.
        if (this.mode == mode) {
            return;
        }

        suspend();

        try {
            synchronized (monitor) {
                handle.close();
                // Nulled before reopening, so a failed FileCursor constructor leaves the file
                // looking closed rather than holding a closed cursor.
                handle = null;
                handle = new FileCursor(database, mode);
            }

            // The mode changes only after the new cursor opened.
            this.mode = mode;
        } catch (IOException ex) {
            throw toSQLException(ex);
        }

        resume();
    }

    public void seek(long start) throws SQLException {
        try {
            handle.seek(start);
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    public int read(byte[] buf, int offset, int length) throws SQLException {
        try {
            return handle.read(buf, offset, length);
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    public void write(byte[] buf, int offset, int length) throws SQLException {
        try {
            handle.write(buf, offset, length);
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    protected void setLength(long value) throws SQLException {
        try {
            handle.setLength(value);
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    protected long length() throws SQLException {
        try {
            return handle.length();
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    public ResourceHandle lockRegion(Object owner, long start, long length,
            boolean shared, int timeOutMs) throws SQLException {
        try {
            // Only the closed check holds the monitor; the timed wait below runs outside it so
            // other threads are not blocked while it waits.
            synchronized (monitor) {
                if (handle == null) {
                    throw ErrorFactory.create(
                        "Failed to access file " + name +
                        " for it has been closed." ,
                        393216);
                }
            }

            try {
                if (handle.tryLockWithTimeout(start, length, shared, timeOutMs)) {
                    // The returned handle records owner, region and sharing so the region can
                    // later be released through unlockRegion.
                    return new RegionHandle(owner, this, start, length, shared);
                } else {
                    throw ErrorFactory.create(
                        "Failed to lock the data region[" + start + "," +
                        (start + length) + "] of " + name,
                        721152);
                }
            } catch (NullPointerException ex) {
                // the file may have been closed by another thread after the check above
                throw ErrorFactory.create(
                    "Failed to access file " + name +
                    " for it has been closed." ,
                    393216);
            }
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    protected void unlockRegion(long start, long length)
            throws SQLException {
        try {
            // Held across the unlock so the cursor cannot be closed or swapped midway.
            synchronized (monitor) {
                if (handle == null) {
                    throw ErrorFactory.create(
                        "Failed to access file " + name +
                        " for it has been closed." ,
                        393216);
                }

                handle.unlock(start, length);
            }
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    public boolean canLock(long start, long length, boolean shared)
            throws SQLException {
        try {
            synchronized (monitor) {
                if (handle == null) {
                    throw ErrorFactory.create(
                        "Failed to access file " + name +
                        " for it has been closed." ,
                        393216);
                }

                // Probes by taking the lock and releasing it at once inside the monitor; false
                // means the lock was not granted at that moment, and nothing stays locked either
                // way.
                if (handle.lock(start, length, shared)) {
                    handle.unlock(start, length);

                    return true;
                }
            }

            return false;
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }
}
