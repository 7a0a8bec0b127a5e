package com.dorlafen.cache;

import java.sql.SQLException;

/**
 * A pooled object opened on a file: it keeps the file, opens its reader on creation (initReader),
 * closes it when shut down (closeReader), and goes back to its pool when the last holder releases
 * it, after its timeout.
 */
public abstract class SessionCleanup extends AbstractPooledStatement {
    /** The release mode that shuts the object down. */
    public static final int closeMode = 0x10000;
    /** Milliseconds to wait for a pooled object before acquire gives up. */
    protected static int defaultTimeout = 60000;
    /** Open (1) or closing (4). */
    protected int state = 1;
    protected VirtualFile sourceFile;
    protected VirtualFile file;
    protected final int mode;

    protected SessionCleanup(String path, VirtualFile vf, int type, int mode, CacheConfig config, int timeout) throws SQLException {
        super(path, vf == null ? path : vf.getPath(), mode, 0, timeout);
        this.sourceFile = vf;
        this.file = vf;
        this.mode = mode;
    }

    /** Opens the reader; a failure shuts the object down. */
    protected void init(int type, CacheConfig config) throws SQLException {
        try {
            initReader(type, config);
        } catch (SQLException e) {
            lock.release(closeMode);
            throw e;
        }
    }

    protected abstract void initReader(int type, CacheConfig config) throws SQLException;

    public abstract void closeReader() throws SQLException;

    public abstract void setMode(int mode) throws SQLException;

    public VirtualFile getContainer() {
        return file;
    }

    /** Releases a hold; closeMode closes the reader and shuts the object down. */
    public void setMode(int releaseMode, int timeout) throws SQLException {
        setRange(releaseMode, timeout);
        if (releaseMode == closeMode)
            closeReader();
    }

    /** A pooled file writes through its reader as it goes: nothing is left to commit. */
    @Override
    public void commit() throws SQLException {
    }

    /** Gives back the hold taken by open; null (nothing was opened) is let through. */
    public static void release(SessionCleanup object, CacheConfig options) throws SQLException {
        if (object != null)
            object.setRange(object.mode, options == null ? 0 : options.sessionOption);
    }
}
