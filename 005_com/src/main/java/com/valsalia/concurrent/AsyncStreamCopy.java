/*
 * Wraps a resource path whose content is still being filled. The constructor starts a daemon
 * thread that runs run(), which copies the input stream into the sink store in 4096-byte chunks
 * while bytesCopied tracks progress. Other threads coordinate with the copier only through
 * volatile fields: the copier sets sink to null when it finishes (isDone), bytesCopied grows as
 * data lands, and cancelled asks the loop to stop. Methods that need the data poll every
 * millisecond until the copy reaches the needed point or ends, while most other path operations
 * pass straight to delegate. When an owner lock path is given, a handle opened on it at
 * construction is passed with the owner's options to AbstractRemoteResource.configure once the
 * copy ends.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;

// AsyncStreamCopy - extends StorageNode, implements Runnable
// Copies an input stream into a byte store on a background thread
//
// depends on: StorageNode, AbstractByteStore, CompressedFile, AbstractRemoteResource, FileObject, SqlErrors
class AsyncStreamCopy extends ResourcePath implements Runnable {

    /**
     * Path the data ends up in; the delegating methods, equals, hashCode and isUnderPath all use
     * it.
     */
    protected ResourcePath delegate;

    /**
     * The store being written. run() sets it to null only after closing it, and isDone reads that
     * null as the sole sign that the copy is over.
     */
    private transient volatile AbstractByteStore sink;

    private transient InputStream input;

    /**
     * Expected size, reported by length2 only while the copy is still running.
     */
    private long totalLength;

    /**
     * Bytes written so far, which is also the next write offset in sink. Only the copy thread
     * changes it; waiters read it.
     */
    protected volatile long bytesCopied;

    /**
     * Handle opened on ownerLock in the constructor. It stays null when there is no owner lock,
     * and run() clears it after passing it back.
     */
    private transient CompressedFile lockHandle;

    private transient ResourcePath ownerLock;

    private volatile boolean cancelled = false;

    public File toFile() {
        // While the copy runs, length2 is totalLength, so this waits for the expected size or for
        // the copy to end, whichever comes first.
        waitForPosition(length2());
        return delegate.toFile();
    }

    protected AsyncStreamCopy(ResourcePath ownerLock, ResourcePath delegate, AbstractByteStore sink, InputStream input, long totalLength) throws SQLException {
        this.delegate = delegate;
        this.sink = sink;
        this.input = input;
        this.totalLength = totalLength;
        this.bytesCopied = 0;
        this.ownerLock = ownerLock;
        if (ownerLock != null) {
            this.lockHandle = CompressedFile.open(ownerLock);
        }
        // The thread starts only after every field is set, because run() reads them at once. As a
        // daemon it does not keep the JVM alive.
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    protected boolean isDone() {
        return sink == null;
    }

    /**
     * The loop only sees cancelled at its next check, so a read already under way finishes first.
     * An interrupt returns without waiting, and the flag stays set.
     */
    public void cancelAndWait() {
        if (!isDone()) {
            cancelled = true;
            while (!isDone()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException _ex) {
                    return;
                }
            }
        }
    }

    public void run() {
        // The loop continues while read returns more than marker. With -1, a 0-byte read keeps the
        // copy going; with 0, it ends the copy.
        int marker = -1;

        // a ZipInputStream may report 0 at the end of an entry
        if (input instanceof ZipInputStream) {
            marker = 0;
        }

        byte buf[] = new byte[4096];

        try {
            int nRead;
            while (!cancelled && (nRead = input.read(buf, 0, buf.length)) > marker) {
                // The chunk is written at the old bytesCopied before the counter grows, so a
                // waiter never sees a count ahead of the data in the store.
                sink.writeBytesAt(bytesCopied, buf, 0, nRead);
                bytesCopied += nRead;
            }

        } catch (SQLException ex) {
            // run() has no caller to throw to, so errors are printed. The finally block still ends
            // the copy, and length2 then reports only the bytes that were written.
            System.err.print(ex);
        } catch (IOException ex) {
            System.err.print(ex);
        } finally {
            // Cleanup order: the lock handle goes back first, then sink is closed and cleared,
            // which wakes the waiters, then input is closed. Each step swallows its own failure so
            // the later steps still run.
            if (lockHandle != null) {
                try {
                    AbstractRemoteResource.configure(lockHandle, ownerLock.getOptions());
                } catch (Exception ex) {
                }
                lockHandle = null;
            }
            try {
                sink.close();
            } catch (Exception _ex) {
            }
            sink = null;
            try {
                input.close();
            } catch (Exception _ex) {
            }
            input = null;
        }
    }

    /**
     * Returns once pos bytes are copied or the copy has ended. Example: pos 10000 with 8192 copied
     * keeps polling until the next chunk brings the count to 12288. An interrupt returns early.
     */
    protected void waitForPosition(long pos) {
        while (pos > bytesCopied && !isDone()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException _ex) {
                return;
            }
        }
    }

    /**
     * The copy is stopped first, so the thread no longer writes to the store while the delegate
     * decides.
     */
    protected boolean canDelete() throws SQLException {
        cancelAndWait();

        return delegate.canDelete();
    }

    /**
     * Example: totalLength 5000, but a failure or cancel stops the copy after 4096 bytes, so the
     * value reported once done is 4096.
     */
    public long length2() {
        if (isDone()) {
            return bytesCopied;
        } else {
            return totalLength;
        }
    }

    /**
     * Waits for the whole copy, not just a position, so the delegate's stream sees all the
     * content. An interrupt breaks the wait and opens the stream anyway.
     */
    protected InputStream openInputStream() throws SQLException {
        for (; sink != null; ) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException _ex) {
                break;
            }
        }

        return delegate.openInputStream();
    }

    protected OutputStream openOutputStream() throws SQLException {
        return delegate.openOutputStream();
    }

    /**
     * Uses the delegate's hash to match equals, which compares only through delegate.
     */
    public int hashCode() {
        return delegate.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AsyncStreamCopy) {
            return delegate.equals(((AsyncStreamCopy) obj).delegate);
        } else {
            return delegate.equals(obj);
        }
    }

    public boolean isUnderPath(ResourcePath startsWith) {
        if (this == startsWith) {
            return true;
        }
        if (startsWith instanceof AsyncStreamCopy) {
            return delegate.isUnderPath(((AsyncStreamCopy) startsWith).delegate);
        } else {
            return delegate.isUnderPath(startsWith);
        }
    }

    /**
     * A wrapped source is unwrapped to its delegate first. Only a FileObject delegate performs the
     * copy; any other delegate throws an SQLException.
     */
    public boolean copyFrom(ResourcePath isNewFile) throws SQLException {
        if (isNewFile instanceof AsyncStreamCopy) {
            isNewFile = ((AsyncStreamCopy) isNewFile).delegate;
        }

        if (delegate instanceof FileObject) {
            return delegate.copyFrom(isNewFile);
        } else {
            throw SqlErrors.createSqlException("Failed to rename file " + this + " to " + isNewFile + ".",
                    393216);
        }
    }

    /**
     * While copying, this reports true without asking the delegate.
     */
    public boolean isNotLocked() throws SQLException {
        if (isDone()) {
            return delegate.isNotLocked();
        } else {
            return true;
        }
    }

    /**
     * Reports true even before any byte has been written.
     */
    public boolean exists() {
        return true;
    }

    public ResourcePath createTempChild(String s, String s1) throws SQLException {
        return delegate.createTempChild(s, s1);
    }

    public String getUri() {
        return delegate.getUri();
    }

    public ResourcePath resolveChild(String s, String s1) throws SQLException {
        return delegate.resolveChild(s, s1);
    }

    public ResourcePath resolveWith(String s, String s1) throws SQLException {
        return delegate.resolveWith(s, s1);
    }

    public ResourcePath getParent() throws SQLException {
        return delegate.getParent();
    }

    /**
     * Reports type 1 when isCachedObject holds, otherwise the delegate's type.
     */
    public int getType() throws SQLException {
        if (isCachedObject()) {
            return 1;
        } else {
            return delegate.getType();
        }
    }

    public long lastModified() {
        return delegate.lastModified();
    }

    public String[] list() throws SQLException {
        return delegate.list();
    }

    public boolean isTemp() throws SQLException {
        return delegate.isTemp();
    }
}
