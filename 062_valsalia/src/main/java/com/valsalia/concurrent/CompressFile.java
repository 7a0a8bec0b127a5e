/*
 * Connection over a file whose open instances are shared through one static LRU-backed
 * ObjectCache. open() asks that cache for an existing or new instance and turns a timed-out lookup
 * into an SQLException. acquireLock checks that the connection is still open before it hands the
 * wait to the access lock. close releases that lock and moves state through 4 to 1.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Constants;

import java.sql.SQLException;

public class CompressFile extends BaseConnection {
    private static transient ObjectCache cache = new ObjectCache(new LruPolicy());
    protected LockProxy accessLock;
    protected String getTypeName() {
        return "compress file";
    }

    protected CompressFile(String fileName, VirtualFile file, int mode,
        int lockMode, final ConnectionInfo options)
        throws SQLException {

        super(fileName, file, mode, lockMode, options, options.timeout);
        applyOptions(options);
    }

    protected ObjectCache getCache() {
        return cache;
    }

    protected static final void clearCache() {
        cache.clear();
    }

    public final static CompressFile open(VirtualFile file)
        throws SQLException {
        int lockMode = 4096;
        int timeout = CompressFile.defaultTimeout;
        // The key joins the directory path with the lock mode cast to one char. The same directory
        // opened in another mode would therefore map to a separate entry, though here the mode is
        // always 4096.
        String fileKey = file.getDirectoryPath() + (char) lockMode;
        Object get = cache.getOrCreate(fileKey, lockMode, file, timeout, file.getOptions());
        // The cache reports a timeout by returning the TIMED_OUT sentinel rather than by throwing.
        if (get == Constants.TIMED_OUT) {
            throw ErrorFactory.create("Timeout Interrupted Exception: beyond "
                + file.getOptions().timeout + " msecs to open a database of "
                + file.getBaseName() + ".", 721152);
        }
        return (CompressFile) get;
    }

    protected void initLock(final ConnectionInfo options)
        throws SQLException {
        accessLock = LockFactory.create(settings);
    }

    public synchronized boolean acquireLock(int timeout)
        throws SQLException {
        checkOpen();
        return accessLock.acquire(timeout);
    }

    public void close()
        throws SQLException {
        try {
            // State 4 holds while the lock is released. The outer finally resets it to 1 even if
            // release fails, and accessLock is nulled either way, so a second close skips the
            // release.
            super.state = 4;
            if (accessLock != null) {
                try {
                    accessLock.release();
                }
                finally {
                    accessLock = null;
                }
            }
        }
        finally {
            super.state = 1;
        }
    }

    protected synchronized void flushState() throws SQLException {
    }
}
