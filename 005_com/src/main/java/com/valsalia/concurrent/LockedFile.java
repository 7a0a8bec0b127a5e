package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * This class provides a way to have several concurrent file access to the same
 * file.<br />
 * It allows access control between threads, but has no control over access
 * between different processes.
 *
 */
public abstract class LockedFile extends AbstractByteStore {

    /**
     * Monitor that subclasses hold around swapping or checking the underlying handle.
     */
    protected Object lock = new Object();

    /**
     * One permit, so acquire gives one thread exclusive access. Once this is set to null, acquire
     * reports the file as closed.
     */
    protected volatile Semaphore accessLock = null;

    /**
     * The file name.
     */
    protected String fileName = null;

    /**
     * Returns the file name.
     */
    public String toString() {
        return fileName;
    }

    /**
     * Returns the current access mode.
     */
    public int available() {
        return mode;
    }

    /**
     * Flag showing what operations is permitted currently.
     */
    private int mode = 6;

    /**
     * Sets the flag bits to allow the user of the data source what operations
     * is permitted. It does not activate such operation; {@link #setSize(int)}
     * actually switches the stream mode.
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Prepares access to the file.
     *
     * @param fileName
     * @param mode
     * @param timeout
     */
    protected LockedFile(String fileName, int mode, int timeout) {
        this.fileName = fileName;
        setMode(mode);
        accessLock = new Semaphore(1, timeout);
    }

    /**
     * Acquires exclusive access to the file; throws if the file has been closed.
     *
     * @param locks
     * @throws SQLException
     */
    protected void acquire(long locks) throws SQLException {
        // An interrupted wait is retried once. A second interrupt becomes an SQLException with
        // code 721152.
        Semaphore access = accessLock;
        if (access != null) {
            try {
                access.acquire();
            } catch (InterruptedException e1) {
                try {
                    access.acquire();
                } catch (InterruptedException e2) {
                    throw SqlErrors.createSqlException(e2.getMessage(),
                            721152);
                }
            }
        } else {
            throw SqlErrors.createSqlException("Failed to access file " + //$NON-NLS-1$
                    this + " for it has been closed.", //$NON-NLS-1$
                    393216);
        }
    }

    /**
     * Releases the access lock.
     */
    protected void release() {
        // Does nothing once the file is closed, so release after close does not throw.
        Semaphore access = accessLock;
        if (access != null) {
            access.release();
        }
    }

    /**
     * Switches to the requested access mode if it is compatible with the
     * current one.
     *
     * @param token
     * @return whether the mode was changed.
     * @throws SQLException
     */
    public boolean isCached(int token) throws SQLException {
        // Modes 0 and 2 widen a request for 5 or 6 to 3. Modes 1 and 3 never change. Other modes
        // widen a request for 0 to 3 into 3 and refuse 5 or 6. Tokens not listed pass through
        // unchanged. For example, mode 2 asked for 6 switches to 3 and returns true.
        if (available() != token) {
            switch (available()) {
            case 2:
            case 0:
                switch (token) {
                case 1:
                case 3:
                case 0:
                case 2:
                    return false;
                case 5:
                case 6:
                    token = 3;
                }
                break;

            case 1:
            case 3:
                return false;

            default:
                switch (token) {
                case 1:
                case 3:
                case 0:
                case 2:
                    token = 3;
                    break;

                case 5:
                case 6:
                    return false;
                }
                break;
            }
        }

        if (available() != token) {
            setSize(token);
            return true;
        }

        return false;
    }
}
