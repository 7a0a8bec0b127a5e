/*
 * Wraps a file handle owned by the native JNIFile library and exposes seek, read, write, length,
 * truncate and byte-range locking. Each public call first passes through checkOpenHandle, so every
 * operation after close fails with an IOException instead of reaching native code. Native status
 * results are turned into exceptions: false, negative or short counts throw, except for read,
 * whose count is returned as is.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

public final class JNIFile {

    private File file = null;
    private long handle;
    private int mode = 6;

    static {
        // The native library loads once, when the class initializes, before any native method can
        // run.
        System.loadLibrary("JNIFile");
    }

    /**
     * A handle of zero or below marks the object as closed; releaseHandle sets it to zero.
     */
    private long checkOpenHandle() throws IOException {
        if (handle <= 0) {
            throw new IOException("Try to access a closed file object.");
        }
        return handle;
    }

    private static native long getHandle(String name, int mode);

    public static native int getType(String name);

    protected void finalize() throws IOException {
        close();
    }

    public JNIFile(File file, int mode) throws IOException {
        this.file = file;
        this.mode = mode;
        this.handle = getHandle(file.getAbsolutePath(), mode);
        // Only a negative handle is treated as an open failure.
        if (this.handle < 0) {
            throw new IOException(new StringBuffer().append("Failed to open ")
                    .append(file).append(".").toString());
        }
    }

    public void close() throws IOException {
        releaseHandle();
    }

    private void releaseHandle() throws IOException {
        try {
            // The fields are cleared in finally whatever closeHandle returns, so a second close or
            // a finalizer call after close does nothing.
            if (handle > 0) {
                closeHandle(handle);
            }
        } finally {
            file = null;
            handle = 0;
        }
    }

    private static native boolean closeHandle(long handle);

    public void seek(long pos) throws IOException {
        if (!seek(checkOpenHandle(), pos)) {
            throw new IOException(new StringBuffer().append(
                    "Failed to move the fiel pointer to ").append(pos).append(
                    ".").toString());
        }
    }

    private static native boolean seek(long handle, long pos);

    public int read(byte[] buf, int off, int len) throws IOException {
        return read(checkOpenHandle(), buf, off, len);
    }

    private static native int read(long handle, byte[] buf, int off, int len);

    public void write(byte[] buf, int off, int len) throws IOException {
        // Any count other than len, including a partial write, becomes an IOException.
        if (write(checkOpenHandle(), buf, off, len) != len) {
            throw new IOException("Failed to write data.");
        }
    }

    private static native int write(long handle, byte[] buf, int off, int len);

    public long length() throws IOException {
        long size = length(checkOpenHandle());
        if (size < 0) {
            throw new IOException("Failed to know file length.");
        }
        return size;
    }

    private static native long length(long handle);

    public void setLength(long newSize) throws IOException {
        if (!setLength(checkOpenHandle(), newSize)) {
            throw new IOException("Failed to set file length.");
        }
    }

    private static native boolean setLength(long handle, long newSize);

    /**
     * Makes one immediate attempt and then polls every 5 ms while reducing wait by 5; for example,
     * wait 20 gives up to four more attempts after the first.
     */
    public boolean lock(long pos, long len, boolean shared, long wait)
            throws IOException {
        if (tryLock(checkOpenHandle(), pos, len, shared)) {
            return true;
        }
        // A wait of zero means polling for 1000 before giving up; a negative wait skips polling
        // and returns false after the first attempt.
        if (wait == 0L) {
            wait = 1000L;
        }
        while (wait > 0L) {
            wait -= 5L;
            try {
                // An interrupt during the sleep is swallowed and polling goes on.
                Thread.sleep(5L);
            } catch (InterruptedException e) {
            }
            if (tryLock(checkOpenHandle(), pos, len, shared)) {
                return true;
            }
        }
        return false;
    }

    public boolean tryLock(long pos, long len, boolean shared)
            throws IOException {
        return tryLock(checkOpenHandle(), pos, len, shared);
    }

    private static native boolean tryLock(long handle, long pos, long len,
            boolean shared);

    // unlock a region of an open file
    public boolean unlock(long pos, long len) throws IOException {
        return unlock(checkOpenHandle(), pos, len);
    }

    private static native boolean unlock(long handle, long pos, long len);
}
