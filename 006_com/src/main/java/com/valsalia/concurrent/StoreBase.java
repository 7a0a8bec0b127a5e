package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A store over one file: its name, the access mode it is open in, and the lock that keeps a
 * positioned read or write (seek, then read or write) whole against other threads. lock guards
 * the file handle while it is closed or reopened.
 */
abstract class StoreBase extends AbstractStore {
    protected final String fileName;
    protected final Object lock = new Object();
    /** Whatever the store caches beside its file; a closed store drops it. */
    protected Object cache;
    protected final int cacheSize;
    private final ReentrantLock access = new ReentrantLock();
    private volatile int accessMode;

    protected StoreBase(String fileName, int accessMode, int cacheSize) {
        this.fileName = fileName;
        this.accessMode = accessMode;
        this.cacheSize = cacheSize;
    }

    protected void acquireLock() throws SQLException {
        access.lock();
    }

    protected void releaseLock() {
        access.unlock();
    }

    public int getAccessMode() {
        return accessMode;
    }

    public void notifyModeChange(int mode) {
        accessMode = mode;
    }

    public String toString() {
        return fileName;
    }
}
