package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;

/**
 * The file handle NativeFile works through: a cursor over a local file, with region locks. Its
 * native library is not part of the first commit, so it works through the JDK's RandomAccessFile
 * and file locks (modes 0 to 3 open for writing, others read only).
 */
class JNIFile {
    private final RandomAccessFile io;
    private final HashMap<Long, FileLock> locks = new HashMap<Long, FileLock>();

    JNIFile(File file, int mode) throws IOException {
        this.io = new RandomAccessFile(file, mode >= 0 && mode <= 3 ? "rw" : "r");
    }

    void close() throws IOException {
        this.io.close();
    }

    long length() throws IOException {
        return this.io.length();
    }

    void setLength(long length) throws IOException {
        this.io.setLength(length);
    }

    void seek(long position) throws IOException {
        this.io.seek(position);
    }

    int read(byte[] buffer, int offset, int length) throws IOException {
        return this.io.read(buffer, offset, length);
    }

    void write(byte[] buffer, int offset, int length) throws IOException {
        this.io.write(buffer, offset, length);
    }

    /**
     * Locks the region, waiting up to timeoutMillis; false when it stays held by another.
     */
    boolean lock(long position, long length, boolean shared, int timeoutMillis) throws IOException {
        long until = System.currentTimeMillis() + Math.max(timeoutMillis, 0);
        while (!this.tryLock(position, length, shared)) {
            if (System.currentTimeMillis() >= until) {
                return false;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    boolean tryLock(long position, long length, boolean shared) throws IOException {
        FileLock lock;
        try {
            lock = this.io.getChannel().tryLock(position, length, shared);
        } catch (OverlappingFileLockException e) {
            return false;
        }
        if (lock == null) {
            return false;
        }
        synchronized (this.locks) {
            this.locks.put(Long.valueOf(position), lock);
        }
        return true;
    }

    void unlock(long position, long length) throws IOException {
        FileLock lock;
        synchronized (this.locks) {
            lock = this.locks.remove(Long.valueOf(position));
        }
        if (lock != null && lock.isValid()) {
            lock.release();
        }
    }
}
