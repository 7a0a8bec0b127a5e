package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Storage over a ByteSource that takes positioned reads and writes. The cursor is kept here, and
 * the source receives the position on each call.
 */
class DelegatingStorage extends LockingStorage {
    /**
     * The physical representation of the back-end storage.
     */
    private ByteSource source = null;

    /**
     * A cursor for accessing storage by byte address.
     */
    private long position = 0;

    /**
     * The byte-locks handler
     */
    private RegionLockTable locks = null;

    /**
     * Creates a storage that reads and writes through the given source.
     */
    public DelegatingStorage(String file_name, ByteSource source,
                             int mode, int timeout) throws SQLException {
        super(file_name, mode, timeout);

        this.source = source;

        this.locks = new RegionLockTable();
    }

    /**
     * Closes the logical representation, releasing possible resources.
     */
    protected void close() throws SQLException {
        // Only references are dropped; the ByteSource is not closed here. Later region calls
        // report the file as closed.
        writeLock = null;
        locks = null;
        source = null;
    }

    /**
     * Sets the access mode of this storage.
     *
     * @param mode the new access mode
     */
    public void setMode(int mode) throws SQLException {
        if (accessMode == mode) return;

        // The mode is only recorded; nothing is reopened. The write lock keeps the change from
        // interleaving with positioned operations.
        lockForWrite();
        accessMode = mode;
        unlockWrite();
    }

    /**
     * Moves the cursor to the given position.
     */
    public void setPosition(long position) throws SQLException {
        this.position = position;
    }

    /**
     * Reads from the source at the cursor and advances the cursor.
     */
    public int read(byte[] b, int start, int size)
            throws SQLException {
        int result = source.read(position, b, start, size);
        if (result > 0) {
            // The cursor advances only on a positive count, so -1 at the end leaves it unchanged.
            position += result;
        }
        return result;
    }

    /**
     * Writes to the source at the cursor and advances the cursor.
     */
    public void write(byte[] b, int start, int size)
            throws SQLException {
        source.write(position, b, start, size);
        // The cursor advances by the full size requested.
        position += size;
    }

    /**
     * Truncates the source to the given size.
     */
    protected void truncate(long size)
            throws SQLException {
        source.setLength(size);
    }

    /**
     * Returns the size of the storage, in bytes
     *
     * @return file size, in bytes
     */
    protected long getSize() throws SQLException {
        return source.length();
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
            if (source == null) {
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
            if (source == null) {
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
            if (source == null) {
                throw SQLState.SQLException(
                        "Failed to access file " + fileName
                                + " for it has been closed.",
                        393216);
            }

            return locks.isLocked(offset);
        }
    }

}
