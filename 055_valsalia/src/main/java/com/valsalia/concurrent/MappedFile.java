/*
 * Provides positioned reads and writes on a local file through a RandomAccessFile, serving reads
 * from a memory-mapped window of at most mapChunk bytes that starts on a multiple of mapChunk.
 * seek sets the position and read/write advance it. readAt remaps the window when the position
 * falls outside it; writeAt writes into the window when the window covers the range and otherwise
 * goes through raf. The access mode picks both the open mode and the map mode, and changing it
 * reopens the file and drops the window. Region locks are kept in a LockManager keyed by region
 * start, and the lock methods reject calls once the file is closed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/** Local file stores in a disk file and it can be mapped into memory.
 */
class MappedFile extends BaseFile {

    private java.io.File file = null;

    private RandomAccessFile raf = null;

    private MappedByteBuffer mappedBuffer = null;

    /** Starting position of the memory mapping.
     */
    private long mapStart = 0;

    /** Size of the mapped region.
     */
    private int mapSize = 0;

    private long position = 0;

    /**
     * Size of each mapped window and the alignment of its start.
     */
    private int mapChunk;

    private LockManager lockTable = null;

    public MappedFile(File file, int accessMode, int mapChunk, int pageSize) throws SQLException {
        super(file.getName(), accessMode, pageSize);
        this.file = file;
        this.mapChunk = mapChunk;
        try {
            raf = new RandomAccessFile(file, modeString(accessMode));
            lockTable = new LockManager();
        } catch (java.io.IOException ioe) {
            throw wrapIOException(ioe);
        }
    }

    /**
     * The four listed lock modes open the file "rws", read-write with synchronous writes of
     * content and metadata; any other value, such as WRITE_LOCK (4), opens it "r".
     */
    private static String modeString(int mode) {
        String m = "r";
        switch (mode) {
        case ShareLock.NULL_LOCK:
        case ShareLock.EXCLUSIVE_LOCK:
        case ShareLock.SHARED_LOCK:
        case ShareLock.READ_LOCK:
            m = "rws";
            break;
        }
        return m;
    }

    /**
     * Kept in step with modeString so a file opened "r" is mapped READ_ONLY; mapping READ_WRITE on
     * a read-only channel throws NonWritableChannelException.
     */
    private static FileChannel.MapMode mapMode(int mode) {
        FileChannel.MapMode r = FileChannel.MapMode.READ_ONLY;
        switch (mode) {
        case ShareLock.NULL_LOCK:
        case ShareLock.EXCLUSIVE_LOCK:
        case ShareLock.SHARED_LOCK:
        case ShareLock.READ_LOCK:
            r = FileChannel.MapMode.READ_WRITE;
            break;
        }
        return r;
    }

    protected void doClose() throws SQLException {
        try {
            // The close happens under lock so that lock, unlock and isRegionFree, which test raf
            // under the same monitor, see the closed state.
            synchronized (lock) {
                if (raf != null) {
                    try {
                        raf.close();
                    } finally {
                        raf = null;
                    }
                }
            }
        } catch (java.io.IOException ioe) {
            throw wrapIOException(ioe);
        } finally {
            // These fields are cleared in finally, so they are released even when closing raf
            // throws.
            file = null;
            semaphore = null; // makes it ready to be gc
            lockTable = null;
            mappedBuffer = null;
        }
    }

    public void setAccessMode(int newMode) throws SQLException {
        // An unchanged mode returns early and avoids reopening the file.
        if (accessMode == newMode) {
            return;
        }

        beginOp();
        try {
            synchronized (lock) {
                // The window belongs to the old handle and mode, so it is dropped, and the next
                // read maps a fresh one.
                mappedBuffer = null;
                mapStart = 0;
                mapSize = 0;
                raf.close();
                // raf is nulled before reopening, so if the open fails it stays null rather than a
                // closed handle, and the lock methods report the file as closed.
                raf = null;
                raf = new RandomAccessFile(file, modeString(newMode));
            }
            // accessMode changes only after the reopen succeeds.
            accessMode = newMode;
        } catch (java.io.IOException ioe) {
            throw wrapIOException(ioe);
        } finally {
            endOp();
        }
    }

    public void seek(long pos) throws SQLException {
        position = pos;
    }

    public int read(byte[] b, int off, int len) throws SQLException {
        int rs = readAt(position, b, off, len);
        if (rs > 0) position += rs;
        return rs;
    }

    public void write(byte[] b, int off, int len) throws SQLException {
        writeAt(position, b, off, len);
        // A write always advances by len, because writeAt either writes everything or throws.
        position += len;
    }

    protected void truncate(long position) throws SQLException {
        // A window reaching past the new end is dropped, so the next read remaps it.
        if (mapStart >= position || mapStart + mapSize > position) {
            mapStart = 0;
            mapSize = 0;
            mappedBuffer = null;
        }
        try {
            TempFile.setLength(raf, position);
        } catch (java.io.IOException ioe) {
            throw wrapIOException(ioe);
        }
    }

    protected long length() throws SQLException {
        try {
            return raf.length();
        } catch (java.io.IOException ioe) {
            throw wrapIOException(ioe);
        }
    }

    /** Return the number of read bytes     */
    private int readAt(long position, byte[] dst, int offset, int len) throws SQLException {
        // Note that dst will not be full read only when this file has reached the end.
        boolean mayMapAnother = true;
        // read is the offset of position inside the current window. The window is used for
        // requests up to mapChunk bytes; larger ones, and a read at position 0 while the window
        // starts later, go to raf.
        int read = (int) (position - mapStart);
        if ((position != 0 || read >= 0) && len <= mapChunk) {
            if (read < 0 || read >= mapSize) {
                // map the region and re-read
                long start = (position / mapChunk) * mapChunk;
                mapRegion(start);
                mapStart = start;
                read = (int) (position - mapStart);

                // A negative mapSize means the start lies past end of file and nothing was mapped;
                // read >= mapSize means position is at or past the end. Both give -1.
                if (mapSize < 0 || read >= mapSize) return -1;
                // A window shorter than mapChunk reaches end of file, so there is no later window
                // to continue into.
                if (mapSize < mapChunk) mayMapAnother = false;
            }

            int avail = mapSize - read;
            int count = avail >= len ? len : avail;
            mappedBuffer.position(read);
            mappedBuffer.get(dst, offset, count);

            // A request that crosses the window end continues at the next window, which starts at
            // mapStart + mapSize.
            if (count < len && mayMapAnother) {
                int n = readAt(mapStart + mapSize, dst, offset + count, len - count);
                if (n > 0) count += n;
            }
            return count;
        } else {
            try {
                raf.seek(position);
                return raf.read(dst, offset, len);
            } catch (java.io.IOException ioe) {
                throw wrapIOException(ioe);
            }
        }
    }

    private void writeAt(long position, byte[] buffer, int off, int len) throws SQLException {
        int rela_position = (int) (position - mapStart);
        // Writes go through raf unless a window exists, the offset is at most mapSize, and the
        // buffer's capacity holds the whole range.
        if (rela_position < 0 || rela_position > mapSize || mappedBuffer == null || mappedBuffer.capacity() < rela_position + len) {
            try {
                raf.seek(position);
                raf.write(buffer, off, len);
            } catch (java.io.IOException ioe) {
                throw wrapIOException(ioe);
            }
        } else {
            mappedBuffer.position(rela_position);
            mappedBuffer.put(buffer, off, len);

            if (rela_position + len > mapSize) {
                mapSize = rela_position + len;
            }
        }
    }

    /** Map a region to memory     */
    private void mapRegion(long start) throws SQLException {
        try {
            FileChannel fc = raf.getChannel();
            FileChannel.MapMode mode = mapMode(accessMode);

            mapStart = start;
            // The window is the smaller of the remaining file length and mapChunk. A 100000-byte
            // file with chunk 65536 and start 65536 gives 34464; a start past the end gives a
            // negative size and no mapping.
            mapSize = (int) Math.min(fc.size() - mapStart, mapChunk);
            if (mapSize < 0) return;

            mappedBuffer = fc.map(mode, mapStart, mapSize);
        } catch (java.io.IOException ioe) {
            throw wrapIOException(ioe);
        }
    }

    public LockHandle lock(Object owner, long begin, long size, boolean shared, int timeout) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
            }
        }

        try {
            // The lock table is keyed by begin alone; size and shared are only passed on to the
            // RegionLock.
            if (lockTable.lockWithTimeout(begin, timeout)) {
                return new RegionLock(owner, this, begin, size, shared);
            } else {
                throw SQLState.SQLException("Failed to lock the data region[" + begin + "," + (begin + size) + "] of " + name, 721152);
            }
        } catch (NullPointerException e) {
            // A close between the check above and this call leaves lockTable null, and the
            // resulting NullPointerException is reported as the same closed-file error.
            throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
        }
    }

    protected void unlock(long begin, long size) throws SQLException {
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
            }
            lockTable.release(begin);
        }
    }

    public boolean isRegionFree(long begin, long size, boolean shared) throws SQLException {
        boolean result = false;
        synchronized (lock) {
            if (raf == null) {
                throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(name).append(" for it has been closed.").toString(), 393216);
            }
            result = lockTable.unlock(begin);
        }
        return result;
    }

}
