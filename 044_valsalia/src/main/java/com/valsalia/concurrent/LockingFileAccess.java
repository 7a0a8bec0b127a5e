/*
 * Wraps one file with a mode code and a single-permit PermitSemaphore used as a per-file mutex.
 * Subclasses bracket file work with acquire() and release(). supportsMode compares a requested
 * mode with the current one and may switch modes through setMode.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;

/**
 * Provides associated locking functions over one file handle.
 */
public abstract class LockingFileAccess extends FileAccessBase {

    protected Object lock = new Object();
    protected PermitSemaphore limiter = null;
    protected File file = null;
    protected String fileName = null;
    protected int mode = 6;

    protected LockingFileAccess(File file, int mode, int timeout) {
        this.file = file;
        this.mode = mode;
        fileName = file.getName();
        // One permit lets only one caller in at a time; a positive timeout (milliseconds) makes
        // PermitSemaphore.acquire throw InterruptedException when it runs out.
        limiter = new PermitSemaphore(1, timeout);
    }

    /**
     * acquire the limiter; retries once when interrupted
     */
    protected void acquire() throws SQLException {
        // A null limiter is reported as a closed file.
        if (limiter == null) {
            throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 393216);
        } else {
            try {
                limiter.acquire();
            } catch (InterruptedException ex) {

                // A timeout also arrives as InterruptedException, so it gets one more full wait
                // before an SQLException is thrown.
                try {
                    limiter.acquire();
                } catch (InterruptedException ex1) {
                    throw SQLState.SQLException(ex1.getMessage(), 721152); // can't get the lock after retries 
                }
            }
        }
    }

    protected void release() {
        // With a null limiter, release does nothing.
        if (limiter != null) {
            limiter.release();
        }
    }

    /**
     * Switches to a mode compatible with the current one if needed;
     * returns true when setMode was called.
     */
    public boolean supportsMode(int newMode) throws SQLException {
        if (mode == newMode) {
            return false;
        } else {
            switch (mode) {
                case 0:
                case 2:
                    switch (newMode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            return false;
                        case 5:
                        case 6:
                            // For example, current mode 0 with a request for 6 calls setMode(3)
                            // and returns true.
                            newMode = 3;
                            setMode(newMode);
                            return true;
                        default:
                            setMode(newMode);
                            return true;
                    }
                case 1:
                case 3:
                    // Modes 1 and 3 accept every request unchanged.
                    return false;
                default:
                    switch (newMode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // For example, current mode 6 with a request for 2 also calls
                            // setMode(3).
                            newMode = 3;
                            setMode(newMode);
                            return true;
                        case 5:
                        case 6:
                            return false;
                        default:
                            // Any other requested value is passed to setMode unchanged.
                            setMode(newMode);
                            return true;
                    }
            }
        }
    }

}
