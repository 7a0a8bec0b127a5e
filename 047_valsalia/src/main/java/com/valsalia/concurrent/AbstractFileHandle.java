/*
 * Base class for concrete file handles. It holds the file name, an integer open mode (6 until the
 * constructor sets it) and a FileSemaphore that guards access. Subclasses null the semaphore when
 * they close, and from then on acquireSemaphore fails. changeModeIfAllowed works out which mode to
 * switch to and hands it to the subclass's reopenWithMode.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.ConversionErrors;

public abstract class AbstractFileHandle extends ConcurrentFile {
    /**
     * Lock object that subclasses hold while they replace, close or null-check their underlying
     * file access object.
     */
    protected Object monitor = new Object();
    protected FileSemaphore semaphore = null;
    protected String fileName = null;

    private int mode = 6;

    @Override
    public String toString() {
        return fileName;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    protected AbstractFileHandle(String fileName, int mode, int readerWriterCount) {
        this.fileName = fileName;
        this.setMode(mode);
        semaphore = new FileSemaphore(1, readerWriterCount);
    }

    @Override
    protected void acquireSemaphore() throws SQLException {
        // A null semaphore marks a handle whose resources have been closed.
        if (semaphore == null) {
            throw ConversionErrors.createException("Failed to access file " + fileName + " for it has been closed.", 393216);
        }
        // The first interrupt is absorbed and the acquire is tried once more; a second interrupt
        // becomes an SQLException.
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // one retry after an interrupt
            try {
                semaphore.acquire();
            } catch (InterruptedException ix) {
                throw ConversionErrors.createException(ix.getMessage(), 721152);
            }
        }
    }

    @Override
    protected void releaseSemaphore() {
        if (semaphore != null) {
            semaphore.release();
        }
    }

    /**
     * A request equal to the current mode returns false, and so does any request while in mode 1
     * or 3. From 0 or 2, a request of 5 or 6 is turned into 3. From any other mode, a request of 0
     * to 3 is turned into 3, and 5 or 6 returns false. Example: in mode 6, a request of 0 becomes
     * 3, reopenWithMode(3) runs and true is returned.
     */
    @Override
    public boolean changeModeIfAllowed(int mode) throws SQLException {
        if (getMode() != mode) {
            switch (getMode()) {
                case 0:
                case 2:

                    switch (mode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            return false;
                        case 5:
                        case 6:
                            mode = 3;
                            break;
                    }

                    break;

                case 1:
                case 3:
                    return false;

                default:
                    switch (mode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            mode = 3;
                            break;
                        case 5:
                        case 6:
                            return false;
                    }
                    break;
            }
        }

        if (getMode() == mode) {
            return false;
        }
        reopenWithMode(mode);

        return true;
    }
}
