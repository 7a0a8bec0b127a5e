package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A pooled resource that gives access to a compressed file.
 */
class CompressedResource extends LevelLockedResource {
    /**
     * States for the handle: SHARED means none is being opened, EXCLUSIVE means opening, UPDATE
     * means open, and CLOSE means closing.
     */
    protected static final int LEVEL_SHARED = 1;
    protected static final int LEVEL_EXCLUSIVE = 2;
    protected static final int LEVEL_UPDATE = 3;
    protected static final int LEVEL_CLOSE = 4;

    /**
     * The location used for opening the compressed file
     */
    protected StorageLocation source = null;

    protected CompressedFile handle = null;

    /**
     * One pool is shared by every compressed resource.
     */
    private static transient TablePool pool = new TablePool(new ResourceFactory());

    private int state = LEVEL_SHARED;

    protected String getTypeName() {
        return "compress file";
    }

    private int mode;

    /**
     * Creates a pooled resource for the compressed file at the given location
     * and opens its handle.
     *
     * @param options the open options; their timeout limits the wait for
     * another thread that is opening the handle.
     */
    protected CompressedResource(String name, StorageLocation source, int file_type,
                                 int m, OpenOptions options)
            throws SQLException {
        super(name, source.getPath(), file_type, options.timeout, options.lockTimeout);
        this.mode = m;
        this.source = source;

        initialize(options);
    }

    private static int defaultLockLevel = 6;

    protected TablePool getManager() {
        return pool;
    }

    protected static final void clearCache() {
        pool.clear();
    }

    protected static OpenOptions defaultOptions;

    static {
        try {
            defaultOptions = new OpenOptions(0, null, null, null);
            // 60000 ms, that is 60 s, for both the open wait and the lock release.
            defaultOptions.timeout = 60000;
            defaultOptions.lockTimeout = defaultOptions.timeout;
        } catch (SQLException sqle) {
        }
    }

    protected static final CompressedResource open(StorageLocation source)
            throws SQLException {
        final int flags = 4096;
        final int lock_level = defaultLockLevel;

        // The pool key is the location key plus flags as one char, so the same location opened
        // with other flags gets its own entry.
        String type = source.getKey() + ((char) flags);
        Object resource = pool.acquire(type, flags, source, lock_level, defaultOptions);
        // A null result from the pool is reported as an open timeout.
        if (resource != null) {
            return (CompressedResource) resource;
        }
        throw SQLState.SQLException("Timeout Interrupted Exception: beyond " +
                defaultOptions.timeout + " msecs to open a database of " + source.getPath() + ".",
                721152);
    }

    protected static final void release(CompressedResource target)
            throws SQLException {
        if (target != null) {
            // Releases with the same lock level used by open() and the default lock timeout.
            target.release(defaultLockLevel, defaultOptions.lockTimeout);
        }
    }

    public void invalidate() throws SQLException {
        try {
            // The handle is cleared even if closing it throws.
            releaseHandle();

        } finally {
            handle = null;
        }
    }

    // ensures synchronized access to the internal file
    private synchronized void releaseHandle() throws SQLException {
        try {
            // State is CLOSE only while closing. Returning to SHARED lets a later initialize open
            // a new handle.
            state = LEVEL_CLOSE;
            //might be null if we receive an exception in the previous openHandle()
            if (handle != null) {
                try {
                    handle.close();

                } finally {
                    handle = null;
                }
            }
        } finally {
            state = LEVEL_SHARED;
        }
    }

    // Opens the handle once; other threads wait until it is opened or the timeout passes.
    protected synchronized void initialize(OpenOptions options)
            throws SQLException {
        checkOpen();
        int waited = 0;
        // If the handle is already open (UPDATE), the loop is skipped and the handle is reused.
        // Otherwise the wait runs in 20 ms steps, and the error comes after waited exceeds
        // options.timeout; with 60000 ms that is about 3001 steps.
        while (state != LEVEL_UPDATE) {
            if (state == LEVEL_SHARED) {
                state = LEVEL_EXCLUSIVE;
                openHandle(options);
                state = LEVEL_UPDATE;
                return;
            } else {
                try {  // Waiting for the state changed by another thread...
                    Thread.sleep(20);
                    // waited grows only after a full sleep, so interrupted sleeps do not count
                    // toward the timeout.
                    waited += 20;
                } catch (InterruptedException e) {
                    // to wait for another sleep
                }
            }
            // in this situation that we failed to upgrade to exclusive mode
            if (waited > options.timeout) {
                throw SQLState.SQLException("Timeout Interrupted Exception: beyond " +
                        options.timeout + " msecs to initialize a database of " + getName() + ".",
                        721152);
            }
        }
    }

    public synchronized void setLockLevel(int lock_level)
            throws SQLException {
        checkOpen();
        // Levels 0 to 3 are rejected as an upgrade to "rw". Any other value is stored as is.
        switch (lock_level) {
            case 0:
            case 1:
            case 2:
            case 3:
                throw SQLState.SQLException("Failed to upgrade the access mode of database " + getName() +
                        " from \"r\" to \"rw\"", 393216);

            default:
                lockLevel = lock_level;
        }
    }

    protected void openHandle(OpenOptions options)
            throws SQLException {
        // The options are not used by this handle.
        handle = new CompressedFile(source);
    }

}
