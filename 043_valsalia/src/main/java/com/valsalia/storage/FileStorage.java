package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Local file storage over java.io.RandomAccessFile. The handle, the lock table and the write lock
 * are owned by this instance, and close() drops every one of them.
 */
class FileStorage extends LockingStorage {
    /**
     * The physical representation of the back-end storage.
     */
    private File file = null;
    /**
     * An instance of RandomAccessFile used to access the back-end storage.
     * Always assign null to this field when the resource is closed.
     */
    private RandomAccessFile randomAccessFile = null;
    /**
     * The byte-locks handler
     */
    private RegionLockTable locks = null;

    /**
     * Return the mode used to access the back-end storage.
     */
    private static String toAccessMode(int mode) {
        // Modes 0 to 3 give "rw", which creates the file if it is missing. Any other value gives
        // "r", which throws FileNotFoundException for a missing file.
        switch (mode) {
            case 0:
            case 1:
            case 2:
                return "rw";
            case 3:
                return "rw";
            default:
                return "r";
        }
    }

    /**
     * Opens the given file with the access mode derived from mode.
     */
    public FileStorage(File file, int mode, int timeout)
            throws SQLException {
        // The base class is set up before the file is opened, so fileName and the monitor already
        // exist if the open fails and mergeError calls close().
        super(file.getName(), mode, timeout);

        this.file = file;
        try {
            this.randomAccessFile = new RandomAccessFile(file, toAccessMode(mode));
            this.locks = new RegionLockTable();

        } catch (IOException ioe) {
            // mergeError also calls close(), which copes with the null handle left by a failed
            // open.
            throw mergeError(ioe);

        }
    }

    /**
     * Closes the logical representation, releasing possible resources.
     */
    protected void close()
            throws SQLException {
        try {
            synchronized (monitor) {
                // Checking for null under the monitor makes a second close a no-op. The finally
                // clears the field even when close throws.
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();

                    } finally {
                        randomAccessFile = null;
                    }
                }
            }
        } catch (IOException ioe) {
            throw mergeError(ioe);
        } finally {
            // GC the resources
            this.file = null;

            // These references are dropped even when closing the handle fails. After that, the
            // region methods report the file as closed.
            writeLock = null;
            this.locks = null;
        }
    }

    /**
     * Reopens the file if the access mode changes.
     *
     * @param mode the new access mode
     */
    public void setMode(int mode) throws SQLException {
        // An unchanged mode keeps the open handle.
        if (accessMode == mode) return;

        // The write lock keeps the positioned helpers in Storage off the handle while it is
        // swapped.
        lockForWrite();

        try {
            synchronized (monitor) {
                randomAccessFile.close();
                // The field is null between close and reopen. If the reopen throws, region calls
                // then see a closed file.
                randomAccessFile = null;
                randomAccessFile = new RandomAccessFile(file, toAccessMode(mode));
            }
            // The recorded mode changes only after the reopen succeeded.
            accessMode = mode;

        } catch (IOException ioe) {
            throw mergeError(ioe);
        } finally {
            unlockWrite();
        }
    }

    /**
     * Encapsulate RandomAccessFile::seek
     */
    public void setPosition(long position) throws SQLException {
        try {
            randomAccessFile.seek(position);

        } catch (IOException ioe) {
            throw mergeError(ioe);

        }
    }

    /**
     * Encapsulate RandomAccessFile::read
     */
    public int read(byte[] b, int start, int size)
            throws SQLException {
        try {
            // Returns -1 at end of file and may return fewer bytes than size.
            return randomAccessFile.read(b, start, size);

        } catch (IOException ioe) {
            throw mergeError(ioe);

        }
    }

    /**
     * Encapsulate RandomAccessFile::write
     */
    public void write(byte[] b, int start, int size)
            throws SQLException {
        try {
            randomAccessFile.write(b, start, size);

        } catch (IOException ioe) {
            throw mergeError(ioe);

        }
    }

    /**
     * Truncates the file to the given size.
     */
    protected void truncate(long size)
            throws SQLException {
        try {
            // The length change goes through FileSupport rather than calling setLength on the file
            // directly.
            FileSupport.setLength(randomAccessFile, size);

        } catch (IOException ioe) {
            throw mergeError(ioe);
        }
    }

    /**
     * Returns the size of the storage, in bytes
     *
     * @return file size, in bytes
     */
    protected long getSize() throws SQLException {
        try {
            return randomAccessFile.length();

        } catch (IOException ioe) {
            throw mergeError(ioe);
        }
    }

    /**
     * Sets a lock over a given region of the back-end storage
     *
     * @return the lock of the region
     */
    public RegionLock lockRegion(
            Object owner,
            long offset,
            long length,
            boolean wait,
            int mode)
            throws SQLException {
        synchronized (monitor) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException(
                        "Failed to access file " + fileName
                                + " for it has been closed.",
                        393216);
            }
        }

        try {
            // The lock table is keyed by offset alone. Length only appears in the error text and
            // in the returned lock.
            if (!locks.lock(offset, mode)) {
                throw SQLState.SQLException(
                        "Failed to lock the data region[" + offset + "," + (offset + length) +
                                "] of " + fileName,
                        721152);
            }

            return new StorageRegionLock(owner, this, offset, length, wait);

        } catch (NullPointerException e) {
            throw SQLState.SQLException(
                    "Failed to access file " + fileName
                            + " for it has been closed.",
                    393216);
        }
    }

    /**
     * Unlocks the region starting at offset, making it available to other threads.
     */
    protected void unlockRegion(long offset, long position) throws SQLException {
        synchronized (monitor) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException(
                        "Failed to access file " + fileName
                                + " for it has been closed.",
                        393216);
            }

            // Unlocks by offset only; the second argument is not used.
            locks.unlock(offset);
        }
    }

    /**
     * This method is used for checking the locking status of a region
     */
    public boolean isRegionLocked(long offset, long position, boolean wait)
            throws SQLException {
        synchronized (monitor) {
            if (randomAccessFile == null) {
                throw SQLState.SQLException(
                        "Failed to access file " + fileName
                                + " for it has been closed.",
                        393216);
            }

            return locks.isLocked(offset);
        }
    }

}
