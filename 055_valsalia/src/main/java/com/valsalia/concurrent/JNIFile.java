package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

/**
 * A local file with byte-range locks, on RandomAccessFile and its channel's file locks. Modes
 * 0 to 3 open the file for writing, any other mode for reading only (its locks are all shared).
 */
class JNIFile {
    private final RandomAccessFile raf;
    private final Map<String, FileLock> locks = new HashMap<>();
    private final boolean readOnly;

    JNIFile(File file, int accessMode) throws IOException {
        readOnly = accessMode < 0 || accessMode > 3;
        raf = new RandomAccessFile(file, readOnly ? "r" : "rw");
    }

    void close() throws IOException {
        synchronized (locks) {
            for (FileLock l : locks.values())
                if (l.isValid())
                    l.release();
            locks.clear();
        }
        raf.close();
    }

    void seek(long position) throws IOException {
        raf.seek(position);
    }

    int read(byte[] buf, int offset, int count) throws IOException {
        return raf.read(buf, offset, count);
    }

    void write(byte[] buf, int offset, int count) throws IOException {
        raf.write(buf, offset, count);
    }

    void setLength(long length) throws IOException {
        raf.setLength(length);
    }

    long length() throws IOException {
        return raf.length();
    }

    /** Locks the region, retrying until timeout milliseconds have passed; false if it stayed locked. */
    boolean lock(long start, long size, boolean shared, int timeout) throws IOException {
        long until = System.currentTimeMillis() + Math.max(timeout, 0);
        while (!tryLock(start, size, shared)) {
            if (System.currentTimeMillis() >= until)
                return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    boolean tryLock(long start, long size, boolean shared) throws IOException {
        synchronized (locks) {
            if (locks.containsKey(start + ":" + size))
                return false;
            FileLock l;
            try {
                l = raf.getChannel().tryLock(start, size, shared || readOnly);
            } catch (OverlappingFileLockException busy) {
                return false;
            }
            if (l == null)
                return false;
            locks.put(start + ":" + size, l);
            return true;
        }
    }

    void unlock(long start, long size) throws IOException {
        synchronized (locks) {
            FileLock l = locks.remove(start + ":" + size);
            if (l != null && l.isValid())
                l.release();
        }
    }
}
