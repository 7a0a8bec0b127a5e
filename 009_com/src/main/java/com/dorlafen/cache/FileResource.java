package com.dorlafen.cache;

import com.dorlafen.global.CharBuilder;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A store of one file: its name, its buffer size, and the lock that readRange and the other
 * positioned calls hold while they seek and read or write.
 */
public abstract class FileResource extends RandomAccessStore {
    protected final Object lock = new Object();
    protected String fileName;
    protected Object cacheFile;
    protected final int mode;
    private int bufferSize;
    private final ReentrantLock access = new ReentrantLock();

    protected FileResource(String fileName, int bufferSize, int mode) {
        this.fileName = fileName;
        this.bufferSize = bufferSize;
        this.mode = mode;
    }

    @Override
    protected void lock(long size) {
        access.lock();
    }

    @Override
    protected void unlock() {
        if (access.isHeldByCurrentThread())
            access.unlock();
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public void setBufferSize(int size) {
        bufferSize = size;
    }

    /** A store writes a name as it is. */
    @Override
    public void setParameter(CharBuilder tmp, String param) {
        tmp.append(param);
    }

    @Override
    public String toString() {
        return fileName;
    }
}
