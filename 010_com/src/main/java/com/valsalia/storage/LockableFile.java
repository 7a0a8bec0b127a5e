package com.valsalia.storage;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A random access file of a SharedFile; its region locks are shared with the other files opened
 * on it in this process. Modes 0 to 3 open for writing.
 */
public class LockableFile {
    private final SharedFile shared;
    private RandomAccessFile raf;

    public LockableFile(SharedFile shared, int mode) throws IOException {
        this.shared = shared;
        this.raf = new RandomAccessFile(shared.file, mode >= 0 && mode <= 3 ? "rw" : "r");
    }

    public void close() throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }

    public void seek(long pos) throws IOException {
        raf.seek(pos);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return raf.read(b, off, len);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        raf.write(b, off, len);
    }

    public void setLength(long length) throws IOException {
        raf.setLength(length);
    }

    public long length() throws IOException {
        return raf.length();
    }

    /** Locks the region that starts at POS, waiting at most TIMEOUT msecs; false when it is held. */
    public boolean lock(long pos, long len, boolean sharedLock, int timeout) throws IOException {
        return shared.locks.acquire(pos, timeout <= 0 ? 1000 : timeout);
    }

    public boolean tryLock(long pos, long len, boolean sharedLock) throws IOException {
        return shared.locks.acquire(pos, 0);
    }

    public void unlock(long pos, long len) throws IOException {
        shared.locks.release(pos);
    }
}
