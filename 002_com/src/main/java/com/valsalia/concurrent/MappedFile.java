/*
 * Reads and writes a file through a memory-mapped window of at most blockSize bytes, falling back
 * to a RandomAccessFile for long reads and for writes that do not fit the window. A read outside
 * the window remaps it at a blockSize-aligned offset and may continue into the next window. Region
 * locks live in an in-process RangeLockTable keyed by region start, not in operating-system file
 * locks. The monitor guards randomAccessFile against closing, and setMode reopens the file and
 * drops the window so the next read maps it again in the new mode.
 */
package com.valsalia.concurrent;

import com.valsalia.collect.ErrorFactory;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFile extends OpenFile {
    private File file = null;
    private RandomAccessFile randomAccessFile = null;
    /**
     * Window covers mapStart to mapStart + mapSize; mapSize -1 marks a window start past the end
     * of file.
     */
    private MappedByteBuffer mappedBuffer = null;
    private long mapStart = 0L;
    private int mapSize = 0;
    private long position = 0L;
    private int blockSize;
    private RangeLockTable lockTable = null;

    private static String toModeString(int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            // Every writable mode opens with "rws", so content and metadata writes reach storage
            // synchronously.
            return "rws";
        }

        return "r";
    }

    private static FileChannel.MapMode toMapMode(int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            // Matches toModeString: a file opened "r" can only be mapped READ_ONLY.
            return FileChannel.MapMode.READ_WRITE;
        }

        return FileChannel.MapMode.READ_ONLY;
    }

    public MappedFile(File file, int mode, int blockSize, int timeout)
            throws SQLException {
        super(file.getName(), mode, timeout);
        this.file = file;
        this.blockSize = blockSize;

        try {
            randomAccessFile = new RandomAccessFile(file, toModeString(mode));
            lockTable = new RangeLockTable();
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    protected void closeFile() throws SQLException {
        try {
            synchronized (monitor) {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } finally {
                        randomAccessFile = null;
                    }
                }
            }
        } catch (IOException ex) {
            throw toSQLException(ex);
        } finally {
            file = null;
            resource = null;
            lockTable = null;
            mappedBuffer = null;
        }
    }

    public void setMode(int mode) throws SQLException {
        if (this.mode == mode) {
            return;
        }

        suspend();

        try {
            synchronized (monitor) {
                // Dropping the window forces the next read to map again with the mode that matches
                // the reopened file.
                mappedBuffer = null;
                mapStart = 0L;
                mapSize = 0;
                // The new file is opened before the old one is closed, so a failed open leaves the
                // old file in use.
                RandomAccessFile reopened = new RandomAccessFile(file, toModeString(mode));
                try {
                    randomAccessFile.close();
                } finally {
                    randomAccessFile = reopened;
                }
            }

            this.mode = mode;
        } catch (IOException ex) {
            throw toSQLException(ex);
        } finally {
            // In finally, so suspended users are resumed even when reopening fails.
            resume();
        }
    }

    public void seek(long start) throws SQLException {
        position = start;
    }

    public int read(byte[] buf, int offset, int length) throws SQLException {
        int count = readAt(position, buf, offset, length);

        if (count > 0) {
            position += count;
        }

        return count;
    }

    public void write(byte[] buf, int offset, int length) throws SQLException {
        writeAt(position, buf, offset, length);
        position += length;
    }

    protected void setLength(long value) throws SQLException {
        // A truncation before the window end makes the window invalid.
        if ((mapStart + mapSize) > value) {
            mappedBuffer = null;
            mapStart = 0L;
            mapSize = 0;
        }

        try {
            FileUtil.truncate(randomAccessFile, value);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected long length() throws SQLException {
        try {
            return randomAccessFile.length();
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    private int readAt(long finalPosition, byte[] buf, int off, int length)
            throws SQLException {
        // Kept within the int range before the cast, so a position 4 GiB from the window doesn't
        // wrap into it.
        int i = (int) Math.max(-1, Math.min(finalPosition - mapStart, Integer.MAX_VALUE));

        // With the clamp, i is -1 whenever position lies before mapStart; such reads at 0 and
        // reads longer than a block skip the window.
        if (((finalPosition == 0l) && (i < 0)) || (length > blockSize)) {
            // read directly, bypassing the mapped block
            try {
                randomAccessFile.seek(finalPosition);
                return randomAccessFile.read(buf, off, length);
            } catch (IOException ex) {
                throw toSQLException(ex);
            }
        }

        boolean flag = true;

        if ((i < 0) || (i >= mapSize)) {
            // Example: blockSize 8192 and position 20000 map from 16384, giving i 3616.
            long newBlockStart = (finalPosition / blockSize) * blockSize;
            mapAt(newBlockStart);
            mapStart = newBlockStart;
            i = (int) (finalPosition - mapStart);

            // -1 when the block start is past the end of file or the position is at or past the
            // end within the last block.
            if ((mapSize < 0) || (i >= mapSize)) {
                return -1;
            }

            // A window shorter than a block ends at end of file, so no recursion follows.
            if (mapSize < blockSize) {
                flag = false;
            }
        }

        // now at least one char is in the buffer
        int j = (mapSize - i);

        if (j >= length) {
            j = length;
        }

        // The buffer's position is shared state, so it is set before each get.
        mappedBuffer.position(i);
        mappedBuffer.get(buf, off, j);

        if ((j < length) && flag) {
            // Continues at the next window for the remaining bytes, remapping it.
            int count = readAt((mapStart + mapSize), buf, (off + j), (length - j));

            if (count > 0) {
                j += count;
            }
        }

        return j;
    }

    private void writeAt(long finalPosition, byte[] buf, int off, int length)
            throws SQLException {
        int i = (int) Math.max(-1, Math.min(finalPosition - mapStart, Integer.MAX_VALUE));

        // Writes go into the mapping only when they start inside or right after the mapped bytes
        // and fit its capacity, which mapAt fixes at mapSize; other writes go to the file at
        // finalPosition.
        if ((i >= 0) && (i <= mapSize) && (mappedBuffer != null) &&
                (mappedBuffer.capacity() >= (i + length))) {
            mappedBuffer.position(i);
            mappedBuffer.put(buf, off, length);

            if ((i + length) > mapSize) {
                mapSize = (i + length);
            }
        } else {
            try {
                randomAccessFile.seek(finalPosition);
                randomAccessFile.write(buf, off, length);
            } catch (IOException e) {
                throw toSQLException(e);
            }
        }
    }

    /**
     * Maps min(size - newPosition, blockSize) bytes at newPosition, e.g. size 10000, blockSize
     * 8192, newPosition 8192 give mapSize 1808; at exactly the end it maps zero bytes.
     */
    private void mapAt(long newPosition) throws SQLException {
        try {
            FileChannel ch = randomAccessFile.getChannel();
            FileChannel.MapMode mode = toMapMode(this.mode);
            mapStart = newPosition;
            // Capped at blockSize before the cast, so a remainder past 2 GiB doesn't wrap.
            long remaining = Math.min(ch.size() - newPosition, blockSize);
            mapSize = remaining < 0 ? -1 : (int) remaining;

            // Past the end no new mapping is made and mappedBuffer is left as it was; readAt then
            // returns -1 from mapSize.
            if (mapSize < 0) {
                return;
            }

            mappedBuffer = ch.map(mode, mapStart, mapSize);
        } catch (IOException ex) {
            throw toSQLException(ex);
        }
    }

    public ResourceHandle lockRegion(Object owner, long start, long length,
            boolean shared, int timeOutMs) throws SQLException {
        // Only the closed check holds the monitor, so a timed wait on the table does not block
        // other threads.
        synchronized (monitor) {
            if (randomAccessFile == null) {
                throw ErrorFactory.create(
                    "Failed to access file " + name +
                    " for it has been closed." ,
                    393216);
            }
        }

        try {
            // The table is keyed by start only; length and shared travel in the returned handle
            // but do not affect the lock.
            if (lockTable.acquire(start, timeOutMs)) {
                return new RegionHandle(owner, this, start, length, shared);
            } else {
                throw ErrorFactory.create(
                    "Failed to lock the data region[" + start + "," +
                    (start + length) + "] of " + name, 721152);
            }
        } catch (NullPointerException ex) {
            // the file may have been closed by another thread after the check above
            throw ErrorFactory.create(
                "Failed to access file " + name +
                " for it has been closed." , 393216);
        }
    }

    protected void unlockRegion(long start, long length)
            throws SQLException {
        synchronized (monitor) {
            if (randomAccessFile == null) {
                throw ErrorFactory.create(
                    "Failed to access file " + name +
                    " for it has been closed." , 393216);
            }

            // Released by start alone, matching acquire.
            lockTable.release(start);
        }
    }

    public boolean canLock(long start, long length, boolean shared)
            throws SQLException {
        synchronized (monitor) {
            if (randomAccessFile == null) {
                throw ErrorFactory.create(
                    "Failed to access file " + name +
                    " for it has been closed." , 393216);
            }

            // Only consults the table; unlike a probe lock, nothing is taken.
            return lockTable.isFree(start);
        }
    }
}
