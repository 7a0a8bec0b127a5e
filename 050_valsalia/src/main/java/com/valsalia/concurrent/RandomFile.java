package com.valsalia.concurrent;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;

/**
 * LocalFile's random-access file: modes 0..3 open it read-write, any other read-only. Region locks
 * come from its channel and are kept here, so unlock(begin, length) releases the one taken there.
 */
class RandomFile {
    private final RandomAccessFile raf;
    private final ArrayList<FileLock> locks = new ArrayList<FileLock>();

    RandomFile(VirtualFile file, int mode) throws IOException {
        raf = new RandomAccessFile(file.getPath(), mode >= 0 && mode <= 3 ? "rw" : "r");
    }

    void seek(long pos) throws IOException {
        raf.seek(pos);
    }

    int read(byte[] buf, int start, int length) throws IOException {
        return raf.read(buf, start, length);
    }

    void write(byte[] buf, int start, int length) throws IOException {
        raf.write(buf, start, length);
    }

    void setLength(long length) throws IOException {
        raf.setLength(length);
    }

    long length() throws IOException {
        return raf.length();
    }

    /** Tries the region until timeout milliseconds have passed (0 or less: one try). */
    boolean lock(long begin, long length, boolean shared, int timeout) throws IOException {
        long end = System.currentTimeMillis() + timeout;
        while (!tryLock(begin, length, shared)) {
            if (System.currentTimeMillis() >= end)
                return false;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** false when another holder, in this process or another, has the region. */
    synchronized boolean tryLock(long begin, long length, boolean shared) throws IOException {
        FileLock lock;
        try {
            lock = raf.getChannel().tryLock(begin, length, shared);
        } catch (OverlappingFileLockException e) {
            return false;
        }
        if (lock == null)
            return false;
        locks.add(lock);
        return true;
    }

    synchronized void unlock(long begin, long length) throws IOException {
        for (int i = 0; i < locks.size(); i++) {
            FileLock lock = locks.get(i);
            if (lock.position() == begin && lock.size() == length) {
                locks.remove(i);
                lock.release();
                return;
            }
        }
    }

    /** Closing the file releases its locks. */
    void close() throws IOException {
        locks.clear();
        raf.close();
    }
}
