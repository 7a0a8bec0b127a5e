package com.valsalia.concurrent;

/**
 * The access a connection has to an archive, as CompressFile keeps it: acquire answers whether
 * the connection's open mode holds every bit asked for (3, read and write, before a change).
 */
public class LockProxy {
    private final int mode;

    LockProxy(int mode) {
        this.mode = mode;
    }

    public boolean acquire(int flags) {
        return (mode & flags) == flags;
    }

    public void release() {
    }
}
