package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * A local file opened for positioned reads and writes through its channel (lock levels 0 to 3
 * open it for writing, others read only). Region locks are the operating system's file locks,
 * waited for up to the timeout.
 */
public class RandomFileAccess extends FileAccess {
    private final String fileName;
    private final File file;
    private int lockMode;
    private final int timeout;
    private RandomAccessFile io;
    private FileChannel channel;
    private final HashMap<Long, FileLock> locks = new HashMap<Long, FileLock>();

    public RandomFileAccess(String fileName, File file, int lockMode, int timeout) throws SQLException {
        this.fileName = fileName;
        this.file = file;
        this.timeout = timeout;
        this.open(lockMode);
    }

    private void open(int mode) throws SQLException {
        try {
            this.io = new RandomAccessFile(this.file, mode >= 0 && mode <= 3 ? "rw" : "r");
            this.channel = this.io.getChannel();
            this.lockMode = mode;
        } catch (IOException e) {
            throw this.failure(e);
        }
    }

    private SQLException failure(IOException e) {
        return ErrorFactory.create("Failed to access file " + this.fileName + ": " + e.getMessage(), 393216);
    }

    private FileChannel channel() throws SQLException {
        FileChannel open = this.channel;
        if (open == null) {
            throw ErrorFactory.create("Failed to access file " + this.fileName + " for it has been closed.", 393216);
        }
        return open;
    }

    protected void beforeChange() throws SQLException {
        this.channel();
    }

    protected void afterChange() {
    }

    public synchronized void close() throws SQLException {
        RandomAccessFile open = this.io;
        this.io = null;
        this.channel = null;
        this.locks.clear();
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                throw this.failure(e);
            }
        }
    }

    public boolean hasFlag(int flag) throws SQLException {
        return (this.lockMode & flag) == flag;
    }

    /**
     * Reopens the file in the new mode; nothing happens when the mode is unchanged.
     */
    public synchronized void setLockMode(int mode) throws SQLException {
        if (mode != this.lockMode) {
            this.close();
            this.open(mode);
        }
    }

    protected long size() throws SQLException {
        try {
            return this.channel().size();
        } catch (IOException e) {
            throw this.failure(e);
        }
    }

    protected void truncate(long size) throws SQLException {
        try {
            this.channel();
            this.io.setLength(size);
        } catch (IOException e) {
            throw this.failure(e);
        }
    }

    /**
     * Reads until length bytes are in or the file ends; -1 when it ends before the first byte.
     */
    public int read(long position, byte[] buffer, int offset, int length) throws SQLException {
        FileChannel open = this.channel();
        ByteBuffer target = ByteBuffer.wrap(buffer, offset, length);
        try {
            int count = 0;
            while (target.hasRemaining()) {
                int n = open.read(target, position + count);
                if (n < 0) {
                    return count == 0 && length > 0 ? -1 : count;
                }
                count += n;
            }
            return count;
        } catch (IOException e) {
            throw this.failure(e);
        }
    }

    public void write(long position, byte[] buffer, int offset, int length) throws SQLException {
        FileChannel open = this.channel();
        ByteBuffer source = ByteBuffer.wrap(buffer, offset, length);
        try {
            while (source.hasRemaining()) {
                open.write(source, position + (source.position() - offset));
            }
        } catch (IOException e) {
            throw this.failure(e);
        }
    }

    private FileLock attempt(long offset, long length, boolean shared) throws SQLException {
        try {
            return this.channel().tryLock(offset, length, shared);
        } catch (OverlappingFileLockException e) {
            return null;
        } catch (NonWritableChannelException e) {
            throw ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + this.fileName + ": opened read only", 721152);
        } catch (IOException e) {
            throw this.failure(e);
        }
    }

    public ObjectList lockRegion(Object holder, long offset, long length, boolean shared, int timeout) throws SQLException {
        long until = System.currentTimeMillis() + Math.max(timeout, 0);
        FileLock lock;
        while ((lock = this.attempt(offset, length, shared)) == null) {
            if (System.currentTimeMillis() >= until) {
                throw ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + this.fileName, 721152);
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw ErrorFactory.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + this.fileName, 721152);
            }
        }
        synchronized (this.locks) {
            this.locks.put(Long.valueOf(offset), lock);
        }
        return new LockedRegion(holder, this, offset, length, shared);
    }

    /**
     * True when another holder has the region locked: a trial lock fails (it is dropped at once
     * when it succeeds).
     */
    public boolean tryLockRegion(long offset, long length, boolean shared) throws SQLException {
        FileLock lock = this.attempt(offset, length, shared);
        if (lock == null) {
            return true;
        }
        try {
            lock.release();
        } catch (IOException e) {
            throw this.failure(e);
        }
        return false;
    }

    protected void unlockRegion(long offset, long length) throws SQLException {
        FileLock lock;
        synchronized (this.locks) {
            lock = this.locks.remove(Long.valueOf(offset));
        }
        if (lock != null && lock.isValid()) {
            try {
                lock.release();
            } catch (IOException e) {
                throw this.failure(e);
            }
        }
    }
}
