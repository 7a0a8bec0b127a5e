package com.valsalia.concurrent;

import com.valsalia.global.ByteArrays;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * An open file read and written at byte positions, with byte-range locks that other programs on
 * the file see.
 */
public class RowSink {
    private final RandomAccessFile file;
    private final FileChannel channel;
    private final boolean writable;
    private final int blockSize;
    private final String name;
    /** Locks taken through this file; a range overlapping one of them can't be had. */
    private final ArrayList<FileLock> held = new ArrayList<>();

    RowSink(RandomAccessFile file, String name, boolean writable, int blockSize) {
        this.file = file;
        this.channel = file.getChannel();
        this.name = name;
        this.writable = writable;
        this.blockSize = blockSize;
    }

    private SQLException failed(String what, IOException e) {
        return SQLState.SQLException("Failed to " + what + " " + name + ": " + e.getMessage(), e, 0x60000);
    }

    /**
     * Reads up to buffer.length bytes at position and returns how many there were.
     */
    public synchronized int read(long position, byte[] buffer) throws SQLException {
        return readRange(position, buffer, 0, buffer.length);
    }

    public synchronized int readRange(long position, byte[] buffer, int offset, int length) throws SQLException {
        try {
            ByteBuffer b = ByteBuffer.wrap(buffer, offset, length);
            int total = 0;
            while (b.hasRemaining()) {
                int n = channel.read(b, position + total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw failed("read", e);
        }
    }

    public synchronized void write(long position, byte[] data) throws SQLException {
        writeRange(position, data, 0, data.length);
    }

    /**
     * Writes value as a four-byte little-endian int at position.
     */
    public synchronized void write(long position, int value) throws SQLException {
        byte[] b = new byte[4];
        ByteArrays.writeInt(value, b, 0, 4);
        write(position, b);
    }

    public synchronized void writeRange(long position, byte[] data, int offset, int length) throws SQLException {
        if (!writable) {
            throw SQLState.SQLException("Failed to write " + name + " because it is opened read-only.", 0x25006);
        }
        try {
            ByteBuffer b = ByteBuffer.wrap(data, offset, length);
            long p = position;
            while (b.hasRemaining()) {
                p += channel.write(b, p);
            }
        } catch (IOException e) {
            throw failed("write", e);
        }
    }

    public long length() throws SQLException {
        try {
            return channel.size();
        } catch (IOException e) {
            throw failed("size", e);
        }
    }

    /**
     * True when the file holds the block numbered page, blocks being of the size the file was
     * opened with.
     */
    public boolean isValidPage(int page) throws SQLException {
        return page >= 0 && (page + 1L) * blockSize <= length();
    }

    private synchronized boolean holds(long position, long length) {
        held.removeIf(l -> !l.isValid());
        for (FileLock l : held) {
            if (l.overlaps(position, length)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locks length bytes from position for owner, trying again until timeout milliseconds have
     * passed; a range overlapping a lock taken through this same file fails at once. A file opened
     * only for reading takes shared locks.
     */
    public LockHandle lock(Object owner, long position, long length, boolean shared, int timeout) throws SQLException {
        if (holds(position, length)) {
            throw SQLState.SQLException("Failed to lock " + length + " bytes at " + position + " of " + name
                                        + ": this connection holds a lock there.", 0xB0100);
        }
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (true) {
            try {
                FileLock l = channel.tryLock(position, length, shared || !writable);
                if (l != null) {
                    synchronized (this) {
                        held.add(l);
                    }
                    return new LockHandle(l, owner);
                }
            } catch (OverlappingFileLockException e) {
                // held in this process; wait as for another program
            } catch (IOException e) {
                throw failed("lock", e);
            }
            if (System.currentTimeMillis() >= end) {
                throw SQLState.SQLException("Failed to lock " + length + " bytes at " + position + " of " + name + " in "
                        + timeout + " msecs.", 0xB0100);
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw SQLState.SQLException("Interrupted while locking " + name, 0xB0100);
            }
        }
    }

    /**
     * True when some of the length bytes from position are locked, by this process or another.
     */
    public boolean isLocked(long position, long length, boolean shared) throws SQLException {
        try {
            FileLock l = channel.tryLock(position, length, shared || !writable);
            if (l == null) {
                return true;
            }
            l.release();
            return false;
        } catch (OverlappingFileLockException e) {
            return true;
        } catch (IOException e) {
            throw failed("test a lock on", e);
        }
    }

    public synchronized void close() throws SQLException {
        try {
            file.close();
        } catch (IOException e) {
            throw failed("close", e);
        }
    }
}
