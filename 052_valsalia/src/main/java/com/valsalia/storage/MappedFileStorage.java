/*
 * Stores a file through a RandomAccessFile plus one memory-mapped window of at most blockSize
 * bytes. read and write start at position, which seek sets. Reads are copied from the window,
 * which is remapped at the block-aligned offset when the target lies outside it; writes go into
 * the window when they fit its capacity and straight to the file otherwise. Region locks go to a
 * LockManager keyed by offset alone, and every lock call first checks that the file is still open.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFileStorage extends LockedFile {
    private File file = null;
    private RandomAccessFile raf = null;
    private MappedByteBuffer mappedBuffer = null;
    /**
     * mappedStart and mappedLength describe the mapped window; mappedLength starting at 0 makes
     * the first read map one.
     */
    private long mappedStart = 0;
    private int mappedLength = 0;
    private long position = 0;
    private int blockSize;
    private LockManager regionLocks = null;

    /**
     * Modes 0 to 3 open the file as rws, where each update to content and metadata is written
     * synchronously; every other mode is read-only, matching mapModeOf.
     */
    private static String modeString(int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rws";
        default:
            return "r";
        }
    }

    private static FileChannel.MapMode mapModeOf(int mode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            return FileChannel.MapMode.READ_WRITE;
        default:
            return FileChannel.MapMode.READ_ONLY;
       }
    }

    public MappedFileStorage(File file, int mode, int size, int nio) throws SQLException {
        super(file.getName(), mode, nio);
        this.file = file;
        this.blockSize = size;
        try {
            raf = new RandomAccessFile(file, modeString(mode));
            regionLocks = new LockManager();
        } catch (IOException x) {
            throw wrapCloseError(x);
        }
    }

    /**
     * Whatever close throws, raf and the other references are cleared, so later lock calls report
     * the file as closed.
     */
    protected void doClose() throws SQLException {
        try {
            synchronized (lock) {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } finally {
                    raf = null;
                }
            }
        } catch (IOException x) {
            throw wrapCloseError(x);
        } finally {
            file = null;
            semaphore = null;
            regionLocks = null;
            mappedBuffer = null;
        }
    }

    public void setMode(int mode) throws SQLException {
        if (this.mode == mode) {
            return;
        }
        beginOp();
        try {
            // The file is reopened with the new access string under lock, and mode changes only
            // after that succeeds.
            synchronized (lock) {
                raf.close();
                raf = null;
                raf = new RandomAccessFile(file, modeString(mode));
            }
            this.mode = mode;
        } catch (IOException x) {
            throw wrapCloseError(x);
        } finally {
            endOp();
        }
    }

    public void seek(long pos) throws SQLException {
        position = pos;
    }

    public int read(byte[] buffer, int offset, int len) throws SQLException {
        int nRead = readAt(position, buffer, offset, len);
        if (nRead > 0) {
            position += nRead;
        }
        return nRead;
    }

    public void write(byte[] buffer, int offset, int len) throws SQLException {
        writeAt(position, buffer, offset, len);
        position += len;
    }

    protected void setLength(long l) throws SQLException {
        // A window starting at or past the new length is dropped, so the next read remaps it.
        if (mappedStart >= l) {
            mappedStart = 0;
            mappedLength = 0;
            mappedBuffer = null;
        }
        try {
            TempFile.setLength(raf, l);
        } catch (IOException x) {
            throw wrapCloseError(x);
        }
    }

    protected long length() throws SQLException {
        try {
            return raf.length();
        } catch (IOException x) {
            throw wrapCloseError(x);
        }
    }

    private int readAt(long startAt, byte[] buffer, int offset, int len) throws SQLException {
        // Offset into the window, clamped to the int range so that far-off positions still compare
        // as outside it.
        int start = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, startAt - mappedStart));
        // Reads larger than a block, and reads at 0 while the window lies further on, go straight
        // to the file without remapping.
        if ((startAt == 0 && start < 0) || len > blockSize) {
            try {
                raf.seek(startAt);
                return raf.read(buffer, offset, len);
            } catch (IOException x) {
                throw wrapCloseError(x);
            }
        }
        boolean needMore = true;
        if (start < 0 || start >= mappedLength) {
            // With blockSize 4096 and startAt 10000, the window is remapped at 8192 and start is
            // 1808. A 9000-byte file maps only 808 bytes there, so start is past the end and -1 is
            // returned.
            long newMappedStart = startAt / blockSize * blockSize;
            mapRegion(newMappedStart);
            mappedStart = newMappedStart;
            start = (int) (startAt - mappedStart);
            if (mappedLength < 0 || start >= mappedLength) {
                return -1;
            }
            // A window shorter than a block reaches the end of the file, so no following window is
            // read.
            if (mappedLength < blockSize) {
                needMore = false;
            }
        }
        int nRead = mappedLength - start;
        if (nRead >= len) {
            nRead = len;
        }
        mappedBuffer.position(start);
        mappedBuffer.get(buffer, offset, nRead);
        // Reads crossing the window end continue at the next window; a -1 there keeps the bytes
        // already copied.
        if (nRead < len && needMore) {
            int nThis = readAt(mappedStart + mappedLength, buffer, offset + nRead, len - nRead);
            if (nThis > 0) {
                nRead += nThis;
            }
        }
        return nRead;
    }

    private void writeAt(long startAt, byte[] buffer, int offset, int len) throws SQLException {
        int start = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, startAt - mappedStart));
        // The write uses the mapped buffer only when one exists, start falls within the window,
        // and the whole range fits its capacity; otherwise it is written to the file at startAt.
        if (mappedBuffer == null || start < 0 || start > mappedLength || mappedBuffer.capacity() < (start + len)) {
            try {
                raf.seek(startAt);
                raf.write(buffer, offset, len);
            } catch (IOException x) {
                throw wrapCloseError(x);
            }
            return;
        }
        mappedBuffer.position(start);
        mappedBuffer.put(buffer, offset, len);
        if ((start + len) > mappedLength) {
            mappedLength = start + len;
        }
    }

    private void mapRegion(long mappedStart2) throws SQLException {
        try {
            FileChannel fileChannel = raf.getChannel();
            FileChannel.MapMode mode2 = mapModeOf(mode);
            mappedStart = mappedStart2;
            // Window length is the bytes left from mappedStart2, capped at blockSize; a 10000-byte
            // file mapped at 8192 gives 1808.
            mappedLength = (int) Math.min(Integer.MAX_VALUE, fileChannel.size() - mappedStart2);
            if (mappedLength > blockSize) {
                mappedLength = blockSize;
            }
            mappedBuffer = fileChannel.map(mode2, mappedStart, mappedLength);
        } catch (IOException x) {
            throw wrapCloseError(x);
        }
    }

    public Handle lockRegion(Object user, long offset, long length, boolean shared, int timeout) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
        }
        try {
            // Only offset reaches the lock manager, while length and shared go into the returned
            // RangeHandle. The catch below turns the NullPointerException from a regionLocks
            // cleared by doClose after the check above into the same closed-file error.
            if (!regionLocks.acquire(offset, timeout)) {
                throw SQLState.SQLException("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + name, 721152);
            }
            return new RangeHandle(user, this, offset, length, shared);
        } catch (java.lang.NullPointerException x) {
            throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        }
    }

    protected void unlockRegion(long offset, long length) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            // Releases by offset alone; length is not used.
            regionLocks.release(offset);
        }
    }

    public boolean isRegionLocked(long offset, long length, boolean shared) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
            }
            // Answers with regionLocks.remove for the offset alone; length and shared are not
            // consulted.
            return regionLocks.remove(offset);
        }
    }
}
