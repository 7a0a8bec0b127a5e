/*
 * Holds the state shared by the file classes: a name, an int mode, and a FairSemaphore with one
 * permit that acquire and release wrap around changes to the file. ensureSpace decides whether the
 * current mode already serves a requested one. If it does not, it calls the subclass's setCapacity
 * to switch.
 */
package com.dorlafen.io;

import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

abstract public class LockableFile extends AbstractLobStream {

    /**
     * Guards subclass state such as the open file, separately from writeLock.
     */
    protected Object syncObject = new Object();

    /**
     * DiskFile.flush sets this to null, after which acquire fails and release does nothing.
     */
    protected FairSemaphore writeLock = null;

    protected String fileName = null;

    /**
     * Starts at 6 until the constructor sets it. getSize and setBlockSize read and write this
     * mode, not a size.
     */
    private int mode = 6;

    @Override
    public String toString() {
        return fileName;
    }

    @Override
    public int getSize() {
        return mode;
    }

    @Override
    public void setBlockSize(int value) {
        mode = value;
    }

    protected LockableFile(String fileName, int value, int reentrancyLimit) {
        this.fileName = fileName;
        setBlockSize(value);
        writeLock = new FairSemaphore(1, reentrancyLimit);
    }

    @Override
    protected void acquire(long position) throws SQLException {
        if (writeLock == null) {
            throw SqlErrors.create(
                "Failed to access file " + fileName + " for it has been closed.",
                393216);
        }
        try {
            writeLock.acquire();
        } catch (InterruptedException ex) {
            // Try once more before giving up
            try {
                writeLock.acquire();
            } catch (InterruptedException ex2) {
                throw SqlErrors.create(ex2.getMessage(), 721152);
            }
        }
    }

    /** Exit the metered block */
    @Override
    protected void release() {
        if (writeLock != null) {
            writeLock.release();
        }
    }

    /**
     * Switches to the desired mode unless the current mode already serves it.
     * Returns true when the mode was changed.
     */
    public boolean ensureSpace(int desired) throws SQLException {
        // Modes 0 to 3 can write and the others only read. Current 1 or 3 serves any request, and
        // 0 or 2 serves 0 to 3. A read-only mode asked for 0 to 3 moves to 3. For example, current
        // 6 with desired 1 switches to 3 and returns true, and current 0 with desired 6 also
        // switches to 3.
        int current = getSize();
        if (current != desired) {
            switch (current) {
            case 0:
            case 2:
                switch (desired) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return false;

                case 5:
                case 6:
                    desired = 3;
                    break;

                default:
                    break;
                }
                break;

            case 1:
            case 3:
                return false;

            default:
                switch (desired) {
                case 0:
                case 1:
                case 2:
                case 3:
                    desired = 3;
                    break;

                case 5:
                case 6:
                    return false;

                default:
                    break;
                }
            }
        }
        // When desired already equals the current mode it arrives here unchanged, so that case
        // returns false.
        if (getSize() != desired) {
            setCapacity(desired);
            return true;
        }
        return false;
    }
}
