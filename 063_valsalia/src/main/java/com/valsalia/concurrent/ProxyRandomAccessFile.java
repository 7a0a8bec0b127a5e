/*
 * Random-access file in which every operation is a FileProxyClient request on a remote handle. The
 * constructor opens that handle with the file's canonical path. Each method checks the handle
 * first and turns a false or short reply from the service into an IOException.
 */
package com.valsalia.concurrent;

import java.io.IOException;

public final class ProxyRandomAccessFile {

    private FileProxyClient proxy = null;
    private DiskFile file = null;
    private int mode = 6;
    /**
     * A positive value is a live handle; it is set to zero on release to mark the object closed,
     * after which every call fails in validHandle.
     */
    private long handle;

    private long validHandle() throws IOException {
        if (handle <= 0) {
            throw new IOException("Try to access a closed file object.");
        }
        return handle;
    }

    public ProxyRandomAccessFile(HashedFileHelper hashed, int mode) throws IOException {
        proxy = hashed.keyFunction;
        file = hashed;
        this.mode = mode;
        handle = proxy.open(hashed.getCanonicalPath(), mode);
        if (handle < 0L) {
            throw new IOException("Failed to open " + hashed + ".");
        }
    }

    protected void finalize() throws IOException {
        close();
    }

    public void close() throws IOException {
        releaseHandle();
    }

    /**
     * The handle and file are cleared in finally, so the object counts as closed even when the
     * remote call fails, and a second close sends nothing.
     */
    private void releaseHandle() throws IOException {
        try {
            if (handle > 0) {
                proxy.seek(handle);
            }
        } finally {
            file = null;
            handle = 0;
        }
    }

    public void seek(long pos) throws IOException {
        if (!proxy.checkLock(validHandle(), pos)) {
            throw new IOException("Failed to move the file pointer to " + pos + ".");
        }
    }

    public int read(byte addr[], int offset, int count) throws IOException {
        return proxy.readAt(validHandle(), addr, offset, count);
    }

    public void write(byte addr[], int offset, int count) throws IOException {
        if (proxy.writeAt(validHandle(), addr, offset, count) != count) {
            throw new IOException("Failed to write data.");
        }
    }

    public long length() throws IOException {
        long len = proxy.fileLength(validHandle());
        if (len < 0) {
            throw new IOException("Failed to know file length.");
        }
        return len;
    }

    public void setLength(long newLength) throws IOException {
        if (!proxy.setLength(validHandle(), newLength)) {
            throw new IOException("Failed to set file length.");
        }
    }

    /**
     * After one immediate attempt, retries every 5 ms until wait milliseconds are used up, with a
     * wait of 0 treated as 1000 ms. With wait 12 there are three retries, as wait goes to 7, then
     * 2, then -3.
     */
    public boolean lockWithTimeout(long position, long size, boolean shared, long wait) throws IOException {
        if (proxy.tryRangeLock(validHandle(), position, size, shared)) {
            return true;
        }
        if (wait == 0) {
            wait = 1000;
        }
        for (; wait > 0;) {
            wait -= 5;
            try {
                Thread.sleep(5L);
            } catch (InterruptedException ex) {
            }
            if (proxy.tryRangeLock(validHandle(), position, size, shared)) {
                return true;
            }
        }
        return false;
    }

    public boolean tryLock(long position, long size, boolean shared) throws IOException {
        return proxy.tryRangeLock(validHandle(), position, size, shared);
    }

    public boolean unlock(long position, long size) throws IOException {
        return proxy.rangeUnlock(validHandle(), position, size);
    }
}
