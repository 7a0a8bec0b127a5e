package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Storage backed by a <code>RandomAccessFile</code>, reading through memory-mapped blocks.
 * 
 * @see FileStorage
 */
class MappedFile extends BaseFile {
    /**
     * native file resource
     */
    private File file = null;
    private RandomAccessFile raf = null;
    private MappedByteBuffer mappedBuffer = null;
    private long mapOffset = 0;
    private int mapSize = 0;
    // current file pointer (used by read and write operations)
    private long filePointer = 0;
    // block size
    private int blockSize;
    // stores all locked file regions
    private LockTable regionLocks = null;

    /**
     * Translates a <code>Storage</code> mode to an operation string used by
     * <code>RandomAccessFile</code>.
     * 
     * @param mode
     *            file access mode
     */
    private static String modeToAccess(int mode) {
        // These four modes open the file "rws", writing content and metadata synchronously; all
        // others open it read-only.
        switch (mode) {
        case ShareLock.MODE_READ:
        case ShareLock.MODE_WRITE:
        case ShareLock.MODE_APPEND:
        case ShareLock.MODE_SHARE:
            return "rws";
        default:
            return "r";
        }
    } // modeToAccess

    /**
     * Must stay in step with modeToAccess, because a READ_WRITE mapping needs a channel opened for
     * writing.
     */
    private static FileChannel.MapMode modeToMapMode(int mode) {
        switch (mode) {
        case ShareLock.MODE_READ:
        case ShareLock.MODE_WRITE:
        case ShareLock.MODE_APPEND:
        case ShareLock.MODE_SHARE:
            return FileChannel.MapMode.READ_WRITE;
        default:
            return FileChannel.MapMode.READ_ONLY;
        }
    }

    /**
     * Constructs a storage from the specified file with the given access mode.
     * 
     * @param file
     *            file object
     * @param mode
     *            file access mode
     * @throws SQLException
     */
    public MappedFile(File file, int mode, int blockSize, int offset) throws SQLException {
        super(file.getName(), mode, offset);
        this.file = file;
        this.blockSize = blockSize;

        try {
            // create a RandomAccessFile AND a lock object
            this.raf = new RandomAccessFile(file, modeToAccess(mode));
            // Region locks live in this in-memory table, keyed by offset.
            this.regionLocks = new LockTable();
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    protected void releaseResources() throws SQLException {
        try {
            synchronized (lockObject) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        raf = null;
                    } // try
                } // if
            }//synchronized
        } catch (IOException e) {
            throw wrapException(e);
        } finally {
            // The fields are cleared in finally, so they are dropped even when close fails.
            this.file = null;
            this.entry = null;
            this.regionLocks = null;
            this.mappedBuffer = null;
        } // try
    } // closeResource

    public void setMode(int newMode) throws SQLException {
        if (accessMode == newMode)
            return;

        beginOperation();
        try {
            synchronized (lockObject) {
                // The new handle opens before the old one closes, so a failed open keeps the old
                // handle and mode. The mapped buffer is kept; a mapping stays valid after its
                // channel is closed.
                RandomAccessFile old = raf;
                raf = new RandomAccessFile(file, modeToAccess(newMode));
                accessMode = newMode;
                old.close();
            }//synchronized
        } catch (IOException e) {
            throw wrapException(e);
        } finally {
            endOperation();
        } // try
    } // setMode

    public void setPosition(long filePointer) throws SQLException {
        // Only records the pointer; no I/O happens until the next read or write.
        this.filePointer = filePointer;
    } // seek

    public int readBytes(byte[] buf, int off, int len) throws SQLException {
        int readed = readMapped(filePointer, buf, off, len);
        // The pointer advances only on a positive count, so -1 at end of file leaves it unchanged.
        if (readed > 0)
            filePointer += readed;

        return readed;
    } // readBytes

    public void writeBytes(byte[] buf, int off, int len) throws SQLException {
        writeMapped(filePointer, buf, off, len);
        filePointer += len;
    } // writeBytes

    public void setLength(long size) throws SQLException {
        // Truncating below the window end empties the window, so the next read remaps; for
        // mapOffset 8192 and size 4096 it resets.
        if (mapOffset + mapSize > size) {
            mapOffset = 0;
            mapSize = 0;
            mappedBuffer = null;
        }
        try {
            FileStorage.setFileLength(this.raf, size);
        } catch (IOException e) {
            throw wrapException(e);
        } // try
    } // setLength

    protected long fileLength() throws SQLException {

        try {
            return raf.length();
        } catch (IOException e) {
            throw wrapException(e);
        } // try
    } // length

    /**
     * File reading support.
     * 
     * @param fileOffset
     *            File address.
     * @param buf
     *            Buffer to write to.
     * @param offset
     *            Offset in buffer to store to.
     * @param count
     *            Number of bytes to store into buffer.
     * @return Number of bytes read.
     */
    private int readMapped(long fileOffset, byte buf[], int offset, int count) throws SQLException {

        // The offset within the current window; a negative value means fileOffset lies before it.
        int delta = (int) (fileOffset - mapOffset);
        // Reads larger than one block skip the mapping and go through the RandomAccessFile.
        if (fileOffset == 0 && delta < 0 || count > blockSize) { // read directly
            try {
                raf.seek(fileOffset);
                return raf.read(buf, offset, count);
            } catch (IOException e) { // [throw exceptions]
                throw wrapException(e);
            } // try
        } // if
        else {
            boolean allowNextChainRead = true;
            // in mapped, re-mapping the buffer
            if (delta < 0 || delta >= mapSize) {
                // map a region
                long regionOffset = fileOffset / blockSize * blockSize;
                mapRegion(regionOffset);
                mapOffset = regionOffset;
                delta = (int) (fileOffset - mapOffset);
                // nothing to read at this offset
                if (mapSize < 0 || delta >= mapSize) {
                    return -1;
                }

                // A window shorter than a block is the file tail, so the read does not chain past
                // it.
                allowNextChainRead = mapSize >= blockSize;
            }

            int available = mapSize - delta;
            int len = available < count ? available : count;
            // read from buffer
            mappedBuffer.position(delta);
            mappedBuffer.get(buf, offset, len);

            // A read crossing the window end continues in the next window; since count is at most
            // blockSize here, one chained read covers the rest unless the file ends.
            if (len < count && allowNextChainRead) {
                int ret = readMapped(mapOffset + mapSize, buf, offset + len, count - len);
                if (ret > 0)
                    len += ret;
            }

            return len;
        }
    } // readMapped

    /**
     * Write to the file, through the mapped buffer when the region fits in it.
     * 
     * @param fileOffset
     *            file address.
     * @param buf
     *            buffer.
     * @param offset
     *            offset in buffer.
     * @param count
     *            number of bytes to be written.
     */
    private void writeMapped(long fileOffset, byte buf[], int offset, int count) throws SQLException {

        int delta = (int) (fileOffset - mapOffset);
        // Writes starting outside the window or overflowing the buffer capacity go through the
        // RandomAccessFile; the rest go into the mapped buffer.
        if (delta < 0 || delta > mapSize || mappedBuffer == null || mappedBuffer.capacity() < delta + count) {
            try {
                raf.seek(fileOffset);
                raf.write(buf, offset, count);
            } catch (IOException e) { // [throw exceptions]
                throw wrapException(e);
            } // try
        } else {
            // write to buffer
            mappedBuffer.position(delta);
            mappedBuffer.put(buf, offset, count);
            // mapSize is kept at least delta + count.
            mapSize = delta + count > mapSize ? delta + count : mapSize;
        } // if
    } // writeAt

    private void mapRegion(long mapOffset) throws SQLException {
        try {
            FileChannel fc = raf.getChannel();
            FileChannel.MapMode mode = modeToMapMode(this.accessMode);
            this.mapOffset = mapOffset; // in file
            // Maps the rest of the file capped at blockSize; for size 10000, offset 8192 and
            // blockSize 4096 it maps 1808 bytes.
            this.mapSize = (int) (fc.size() - mapOffset);

            this.mapSize = this.mapSize > blockSize ? blockSize : this.mapSize;
            if (this.mapSize < 0)
                return;
            mappedBuffer = fc.map(mode, this.mapOffset, this.mapSize);
        } catch (IOException e) {
            throw wrapException(e);
        } // try
    } // mapRegion

    // ////////////////////////////////////////////////////////////////////////////
    // Region Locking Support Methods
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Locks a part of the file.
     * 
     * @param owner
     *            lock owner
     * @param offset
     *            lower bound of region
     * @param length
     *            length of region
     * @param shared
     *            shared flag
     * @param timeout
     *            lock timeout
     * @return region lock for the specified region
     * @exception SQLException
     *                if the file has been closed or the region can't be locked
     */
    public FileLock lockRegion(Object owner, long offset, long length, boolean shared, int timeout)
            throws SQLException {
        // check resource
        synchronized (lockObject) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " +
                        this.fileName + " for it has been closed.",
                        393216);
            }
        }
        try {
            // The table is keyed by offset alone; length and shared only go into the returned
            // RegionLock.
            if (regionLocks.tryLock(offset, timeout)) {
                return new RegionLock(owner, this, offset, length, shared);
            } else { // lock wasn't acquired
                throw SQLState.SQLException("Failed to lock the data region["
                                                    + offset + "," + (offset + length) + "] of " +
                                                    this.fileName,
                                            721152);
            }
        } catch (NullPointerException e) {
            // regionLocks can be set to null by closeResources after the check above, so a
            // NullPointerException is reported as a closed file.
            throw SQLState.SQLException("Failed to access file " +
                                                this.fileName + " for it has been closed.",
                                        393216);
        }
    }

    protected void unlockRegion(long lowerBound, long length) throws SQLException {
        // check resource
        synchronized (lockObject) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " +
                                                    this.fileName + " for it has been closed.",
                                            393216);
            }
            regionLocks.unlock(lowerBound);
        }
    }

    public boolean isLocked(long fileOffset, long length, boolean shared)
            throws SQLException {
        // check resource
        synchronized (lockObject) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " +
                                                    this.fileName + " for it has been closed.",
                                            393216);
            }

            // Only the start offset is checked; length and shared are not consulted.
            return regionLocks.isHeld(fileOffset);
        } // synchronized
    }
}
